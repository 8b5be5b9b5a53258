package com.pelrelio.browser.component;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Classe que implementa a obtencao do token.
 */
public final class DownloadListSaveToken extends TypeToken<ArrayList<DownloadManager.DownloadItemBase>> {
}
