package com.ixneren.vc.cards;

/**
 * Lists five template actions: uninstall, reinstall, install, abort install and buy.
 */
public enum TemplateDetailsAction {
  UNINSTALL, REINSTALL, INSTALL, ABORT_INSTALL, BUY
}
