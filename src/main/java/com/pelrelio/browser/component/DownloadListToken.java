package com.pelrelio.browser.component;

import T2.a_2;

import java.util.ArrayList;

/**
 * Classe que implementa a obtencao do token.
 */
public final class DownloadListToken extends a_2<ArrayList<DownloadManager.DownloadItemBase>> {
}
