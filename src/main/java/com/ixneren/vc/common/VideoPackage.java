package com.ixneren.vc.common;

import com.ixneren.common.Encoder;
import com.ixneren.common.FileUtils;
import com.ixneren.common.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class VideoPackage {
  private final String id;
  private final String name;
  private final Set artifactFiles;

  private final int audioSampleRate;

  private UploadRequest request;
  private String user;
  private String templateId;

  public VideoPackage(UploadRequest request, String name, String user,
      String templateId, Set artifactFiles, int audioSampleRate)
      throws MovieException {
    this.name = name;
    this.user = user;
    this.templateId = templateId;
    this.id = FileUtils.sanitizeFileName(request.movieId);

    this.artifactFiles = artifactFiles;

    this.request = request;

    this.audioSampleRate = audioSampleRate;

    if (listFiles(FileType.SCRIPT).isEmpty()) {
      throw new MovieException();
    }

  }

  public String getId() {
    return id;
  }

  public Set listFiles(FileType type) {
    Set set = new HashSet();
    for (String file : (Set<String>) artifactFiles) {
      String filename = new File(file).getName();
      if (filename.matches(type.getPattern())) {
        set.add(file);
      }
    }
    return set;
  }

  public String createZip(String path) throws IOException {
    File tempFolder = FileUtils.createTempDirectory(null);
    try {
      String manifestPath = FileUtils.joinPath(tempFolder.getAbsolutePath(), "MANIFEST");
      File manifestFile = new File(manifestPath);
      Properties props = new Properties();

      String ytUser = StringUtils.nullToEmpty(Encoder.encode(request.ytUsername));

      String ytPass = StringUtils.nullToEmpty(Encoder.encode(request.ytPassword));

      String ytToken = StringUtils.nullToEmpty(Encoder.encode(request.ytToken));

      String fbToken = StringUtils.nullToEmpty(Encoder.encode(request.fbToken));

      props.put("id", id);
      props.put("name", name);
      props.put("template_id", StringUtils.nullToEmpty(templateId));
      props.put("yt_user", ytUser);
      props.put("yt_pass", ytPass);
      props.put("yt_token", ytToken);
      props.put("token", fbToken);
      props.put("sample_rate", String.valueOf(audioSampleRate));
      props.put("reg_id", StringUtils.nullToEmpty(request.callbackId));
      props.put("private", String.valueOf(request.isPrivate));
      props.put("msg", StringUtils.nullToEmpty(request.jsonMessage));
      props.put("smsId", StringUtils.nullToEmpty(request.smsId));
      props.put("service", request.service.name());
      props.put("version", "2");

      FileOutputStream manifest = new FileOutputStream(manifestFile);

      try {
        props.store(manifest, "version");
      } finally {
        manifest.close();
      }

      artifactFiles.add(manifestFile.getAbsolutePath());

      String zipFileLocation = FileUtils.joinPath(path, id + ".zip");

      String[] artifacts = (String[]) artifactFiles.toArray(new String[0]);
      // The manifest goes with this zip only: its folder is deleted below, and a retry writes a new one.
      artifactFiles.remove(manifestFile.getAbsolutePath());

      FileUtils.zipFiles(zipFileLocation, artifacts);

      return zipFileLocation;
    } finally {
      FileUtils.deleteRecursively(tempFolder);
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("VideoPackage [");
    if (id != null) {
      builder.append("id=");
      builder.append(id);
      builder.append(", ");
    }
    if (name != null) {
      builder.append("name=");
      builder.append(name);
      builder.append(", ");
    }
    if (user != null) {
      builder.append("user=");
      builder.append(user);
      builder.append(", ");
    }
    if (templateId != null) {
      builder.append("template_id=");
      builder.append(templateId);
      builder.append(", ");
    }
    if (artifactFiles != null) {
      builder.append("artifactFiles=");
      builder.append(artifactFiles);
      builder.append(", ");
    }
    builder.append("audioSampleRate=");
    builder.append(audioSampleRate);
    builder.append(", ");
    if (request != null) {
      builder.append("request=");
      builder.append(request);
    }
    builder.append("]");
    return builder.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((artifactFiles == null) ? 0 : artifactFiles.hashCode());
    result = prime * result + audioSampleRate;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((request == null) ? 0 : request.hashCode());
    result = prime * result
        + ((templateId == null) ? 0 : templateId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof VideoPackage)) {
      return false;
    }
    VideoPackage other = (VideoPackage) obj;
    if (artifactFiles == null) {
      if (other.artifactFiles != null) {
        return false;
      }
    } else if (!artifactFiles.equals(other.artifactFiles)) {
      return false;
    }
    if (audioSampleRate != other.audioSampleRate) {
      return false;
    }
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!id.equals(other.id)) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (request == null) {
      if (other.request != null) {
        return false;
      }
    } else if (!request.equals(other.request)) {
      return false;
    }
    if (templateId == null) {
      if (other.templateId != null) {
        return false;
      }
    } else if (!templateId.equals(other.templateId)) {
      return false;
    }
    return true;
  }

}
