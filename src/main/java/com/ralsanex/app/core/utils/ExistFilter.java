/*
 * A Matisse picker filter that marks an item as unselectable when its Uri is in a list given at
 * construction, so a picture already added can't be picked again. It applies to every MIME type.
 * Returning null lets the item through; otherwise the picker gets a cause whose message says the
 * image was already added.
 */
package com.ralsanex.app.core.utils;

import android.content.Context;
import android.net.Uri;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExistFilter extends Filter {

    private List<Uri> containUrls = new ArrayList<>();

    public ExistFilter(List<Uri> containUrls) {
        // Copies the entries into this filter's own list, so later additions to or removals from
        // the caller's list do not change what is filtered.
        this.containUrls.addAll(containUrls);
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return MimeType.ofAll();
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }
        if (containUrls.contains(item.uri)) {
            return new IncapableCause(0, "已经添加过这张图片啦~");
        }
        return null;
    }
}
