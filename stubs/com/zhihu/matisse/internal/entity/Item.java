// Stand-in for Matisse (com.zhihu.matisse.internal.entity), which no registry serves: one gallery
// item, its content uri and media type.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri uri;
    public final String mimeType;

    public Item(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
