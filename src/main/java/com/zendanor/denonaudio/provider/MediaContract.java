package com.zendanor.denonaudio.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * メディアコンテントプロバイダへアクセスするためのコントラクトクラスです。
 */
public final class MediaContract {

    /**
     * URI 情報テーブルを定義します。
     */
    public static final class UriColumns implements BaseColumns {

        // URI情報テーブル
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.zendanor.denonaudio.provider.Media/uris");
    }


}
