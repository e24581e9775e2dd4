/*
 * Base for RecyclerView row holders: it binds a tap on the row view to onClickListener and a long
 * press to onLongClickListener, leaving those handlers and setData to subclasses.
 */
package com.dormerio.swiss.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder extends RecyclerView.ViewHolder
{
    /**
     * Both flags are read once, in the constructor, where they still hold their initial true;
     * later changes neither add nor remove listeners.
     */
    public boolean isEnableClick = true;
    public boolean isEnableLongClick = true;

    public abstract void setData(Object data);

    protected abstract void onClickListener(View v);

    public abstract void onLongClickListener(View v);

    public BaseHolder(View view)
    {
        super(view);

        if (isEnableClick) view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onClickListener(v);
            }
        });
        if (isEnableLongClick) view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                onLongClickListener(v);
                // Returning true consumes the long press, so no tap click follows it.
                return true;
            }
        });
    }
}
