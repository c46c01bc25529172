// Stand-in for Matisse (com.zhihu.matisse.filter), which no registry serves: decides whether a
// gallery item may be picked.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    /** The types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null lets the item be picked; a cause blocks it. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item's type is one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
