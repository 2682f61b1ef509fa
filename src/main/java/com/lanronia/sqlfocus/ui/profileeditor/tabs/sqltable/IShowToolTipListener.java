/*
 * Callbacks telling a listener whether its own tooltip may show now.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

public interface IShowToolTipListener {

    public void showToolTip();

    public void hideToolTip();

}
