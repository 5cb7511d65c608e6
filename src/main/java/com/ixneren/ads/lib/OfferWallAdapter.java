/*
 * Builds one offer wall row per Offer: it reuses or inflates the row layout, decodes the offer's
 * image from the file path held in imageUrl, and fills the title, description and free marker.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.common.android.Logger;

import java.util.List;

class OfferWallAdapter extends ArrayAdapter {
  final OfferWallActivity wallActivity;
  
  public OfferWallAdapter(OfferWallActivity wallActivity, Context context, int textViewResourceId, List objects) {
    super(context, textViewResourceId, objects);
    this.wallActivity = wallActivity;
  }

  public View getView(int position, View convertView, ViewGroup root) {
    // convertView is a recycled row; inflating only when it is null avoids a new view per scroll
    // position.
    if (convertView == null) {
      convertView = ((LayoutInflater) wallActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
          LayoutIds.adslib_offer_wall_list_item, null);
    }

    Offer offer = (Offer) getItem(position);
    TextView appTitle = convertView.findViewById(ViewIds.appTitle);
    TextView appDesc = convertView.findViewById(ViewIds.appDesc);
    TextView free = convertView.findViewById(ViewIds.free);
    ImageView appImage = convertView.findViewById(ViewIds.appImage);

    // decodeFile reads a local file path, not a web address, and returns null when the file is
    // missing or undecodable.
    Bitmap bitmap = BitmapFactory.decodeFile(offer.getImageUrl());
    Logger.assertTrue(bitmap != null);
    appImage.setImageBitmap(bitmap);

    appTitle.setText(offer.getTitle());
    appDesc.setText(offer.getDescription());
    // INVISIBLE rather than GONE keeps the marker's space, so rows line up.
    free.setVisibility(offer.isFree() ? View.VISIBLE : View.INVISIBLE);
    ((ListView)root).setCacheColorHint(0x585858);
    
    return convertView;
  }
}
