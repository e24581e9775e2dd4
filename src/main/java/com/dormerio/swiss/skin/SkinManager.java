/*
 * Applies a black or white skin to views. Every call reads the skin name stored under SKIN_KEY
 * through SharedPreferencesInfo and picks the black resource when that name equals Skin_BLACK. Any
 * other stored value, Skin_WITHE included, falls to the white branch, so white is the default
 * look. The choice is never cached: after the stored value changes, views keep their old look
 * until one of these methods runs on them again. Depending on the method, callers pass raw color
 * values or resource ids, so check which one each method expects.
 */
package com.dormerio.swiss.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.swiss.R;
import com.dormerio.swiss.view.MyVoiceView;

import java.util.List;

public class SkinManager {

    /**
     * Preference key under which the skin name is read; Skin_BLACK and Skin_WITHE are the values
     * stored under it.
     */
    public static String SKIN_KEY = "SKIN_KEY";
    public static String Skin_BLACK = "Skin_BLACK";
    public static String Skin_WITHE = "Skin_WITHE";

    /**
     * 设置文字颜色
     *
     * @param mContext 上下文
     * @param list      要更改的文本list
     */
    public static void setTextColor(Context mContext, List<TextView> list) {
        // The skin is read once before the loop, so every view in the list gets the same skin's
        // main text color.
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        for (TextView textView : list) {
            if (skin.equals(Skin_BLACK)) {
                textView.setTextColor(mContext.getResources().getColor(R.color.black_colorMainText));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.white_colorMainText));
            }
        }
    }

    /**
     * 设置图片资源
     *
     * @param mContext 上下文
     * @param imageView 要设置的图片控件
     * @param skinBlack 黑色主题图片id
     * @param skinWhite 白色主题图片id
     */
    public static void setImageSource(Context mContext, ImageView imageView, int skinBlack, int skinWhite) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            imageView.setImageResource(skinBlack);
        } else {
            imageView.setImageResource(skinWhite);
        }
    }

    /**
     * 设置View显示和隐藏
     *
     * @param mContext 上下文
     * @param ve1      黑色主题显示的控件
     * @param ve2      白色主题显示的控件
     */
    public static void setVisibility(Context mContext, View ve1, View ve2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        // Exactly one of the two views is shown and the other is set to GONE, so it takes no
        // layout space. Passing the same view as both arguments leaves it visible only under the
        // white skin.
        if (skin.equals(Skin_BLACK)) {
            ve1.setVisibility(View.VISIBLE);
            ve2.setVisibility(View.GONE);
        } else {
            ve1.setVisibility(View.GONE);
            ve2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置输入框字体颜色
     *
     * @param mContext 上下文
     * @param ve       设置输入框控件
     * @param skin1    黑色主题颜色
     * @param skin2    白色主题颜色
     */
    public static void setEditTextColor(Context mContext, EditText ve, int skin1, int skin2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);

        // skin1 and skin2 are applied as color values directly, not as resource ids, unlike
        // setSwitchTextColor and setBackgroundColor, which resolve theirs through getResources().
        if (skin.equals(Skin_BLACK)) {
            ve.setTextColor(skin1);
        } else {
            ve.setTextColor(skin2);
        }
    }

    /**
     * 设置输入框默认字体颜色
     *
     * @param mContext 上下文
     * @param ve       设置输入框控件
     */
    public static void setEditTextHintColor(Context mContext, EditText ve) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // Hint text uses the same main text colors as setTextColor.
            ve.setHintTextColor(mContext.getResources().getColor(R.color.black_colorMainText));
        } else {
            ve.setHintTextColor(mContext.getResources().getColor(R.color.white_colorMainText));
        }
    }


    /**
     * 设置字体颜色
     *
     * @param mContext 上下文
     * @param ve       设置文本控件
     * @param skin1    黑色主题颜色
     * @param skin2    白色主题颜色
     */
    public static void setSingleTextColor(Context mContext, TextView ve, int skin1, int skin2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);

        // As in setEditTextColor, the arguments are color values, not resource ids.
        if (skin.equals(Skin_BLACK)) {
            ve.setTextColor(skin1);
        } else {
            ve.setTextColor(skin2);
        }
    }

    public static Bitmap getSoundBitmap(Context context) {

        // A new Bitmap is decoded from the mipmap on each call, so callers that need it often
        // should keep the result.
        String skinKey = new SharedPreferencesInfo(context).LoadString(SKIN_KEY);
        if (skinKey.equals(Skin_BLACK)) {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.silder_btn_black);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.silder_btn_white);
        }
    }

    public static int[] getGradientColor(Context context) {
        String skinKey = new SharedPreferencesInfo(context).LoadString(SKIN_KEY);
        // Returns two resolved colors for the current skin, head first and tail second.
        if (skinKey.equals(Skin_BLACK)) {
            return new int[]{context.getResources().getColor(R.color.black_sound_head), context.getResources().getColor(R.color.black_sound_tail)};
        } else {
            return new int[]{context.getResources().getColor(R.color.white_sound_head), context.getResources().getColor(R.color.white_sound_tail)};
        }
    }

    /**
     * 设置文字右侧小图标
     *
     * @param mContext 上下文
     * @param list      要更改的文本list
     */
    public static void setTextRightDrawable(Context mContext, List<TextView> list, int Drawable_black, int Drawable_white) {

        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        // Only the right compound drawable is set; the left, top and bottom drawables are cleared
        // to null on every view in the list.
        for (TextView textView : list) {
            if (skin.equals(Skin_BLACK)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(Drawable_black), null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(Drawable_white), null);
            }
        }
    }

    /**
     * 设置文字顶部小图标和背景
     *
     * @param mContext 上下文
     * @param list      要更改的文本list
     * @param Drawable_black 黑色图片
     * @param Drawable_white 白色图片
     */
    public static void setTextTopDrawable(Context mContext, List<TextView> list,  List<Integer> Drawable_black, List<Integer> Drawable_white,int background_black,int background_white) {

        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        // The loop runs over Drawable_black's size, so list and Drawable_white must hold at least
        // as many entries, or get throws IndexOutOfBoundsException. Icons are paired with views by
        // position.
        for (int i = 0;i < Drawable_black.size();i++){
            TextView textView = list.get(i);
            if (skin.equals(Skin_BLACK)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getDrawable(Drawable_black.get(i)), null, null);
                // A background id of 0 or less skips the background and leaves the view's current
                // one in place, so callers can pass 0 to change only the icons.
                if(background_black > 0){
                    textView.setBackgroundResource(background_black);
                }
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getDrawable(Drawable_white.get(i)), null, null);
                if(background_white > 0){
                    textView.setBackgroundResource(background_white);
                }
            }
        }
    }

    /**
     * 设置View显示和隐藏
     *
     * @param mContext 上下文
     * @param ve1      黑色主题显示的控件
     * @param ve2      白色主题显示的控件
     */
    public static void setComponentView(Context mContext, View ve1, View ve2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        // Same show and hide rule as setVisibility: the first view is shown for black, the second
        // for white.
        if (skin.equals(Skin_BLACK)) {
            ve1.setVisibility(View.VISIBLE);
            ve2.setVisibility(View.GONE);
        } else {
            ve1.setVisibility(View.GONE);
            ve2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置Switch字体颜色
     *
     * @param mContext 上下文
     * @param toggle       设置Switch控件
     * @param skin1    黑色主题颜色
     * @param skin2    白色主题颜色
     */
    public static void setSwitchTextColor(Context mContext, Switch toggle, int skin1, int skin2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // Here skin1 and skin2 are color resource ids, resolved through
            // getResources().getColor before being applied.
            toggle.setTextColor(mContext.getResources().getColor(skin1));
        } else {
            toggle.setTextColor(mContext.getResources().getColor(skin2));
        }
    }


    /**
     * 设置整个页面背景图片
     *
     * @param mContext 上下文
     * @param ve       设置背景控件
     * @param skin1    黑色主题背景图
     * @param skin2    白色主题背景图
     */
    public static void setBackgroundImage(Context mContext, View ve, int skin1, int skin2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // skin1 and skin2 are drawable resource ids applied as the view background.
            ve.setBackgroundResource(skin1);
        } else {
            ve.setBackgroundResource(skin2);
        }

    }


    /**
     * 设置整个页面背景色
     *
     * @param mContext 上下文
     * @param ve       设置背景控件
     * @param skin1    黑色主题颜色
     * @param skin2    白色主题颜色
     */
    public static void setBackgroundColor(Context mContext, View ve, int skin1, int skin2) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // Takes color resource ids, not color values, because both go through
            // getResources().getColor.
            ve.setBackgroundColor(mContext.getResources().getColor(skin1));
        } else {
            ve.setBackgroundColor(mContext.getResources().getColor(skin2));

        }
    }

    /**
     * 设置图片资源
     *
     * @param mContext 上下文
     * @param list      要设置的图片控件
     * @param skinBlack 黑色主题图片id
     * @param skinWhite 白色主题图片id
     */
    public static void setImage(Context mContext, List<ImageView> list, List<Integer> skinBlack, List<Integer> skinWhite) {

        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        // Iterates over the view list, so both id lists need at least list.size() entries, matched
        // to the views by position.
        for (int i = 0;i<list.size();i++){
            ImageView imageView = list.get(i);
            if (skin.equals(Skin_BLACK)) {
                imageView.setImageResource(skinBlack.get(i));
            } else {
                imageView.setImageResource(skinWhite.get(i));
            }
        }
    }

    /**
     * 设置页面背景颜色
     *
     * @param mContext 上下文
     * @param ve       设置背景控件
     */
    public static void setPageBgColor(Context mContext, View ve) {
        String skin = new SharedPreferencesInfo(mContext).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // Uses the skin's own main background color resource; the caller supplies no colors.
            ve.setBackgroundColor(mContext.getResources().getColor(R.color.black_colorMainBg));
        } else {
            ve.setBackgroundColor(mContext.getResources().getColor(R.color.white_colorMainBg));
        }
    }

    public static void setVoiceColor(Context context, MyVoiceView myVoiceView, int startBlack, int endBlack, int startWhite, int endWhite) {

        String skin = new SharedPreferencesInfo(context).LoadString(SKIN_KEY);
        if (skin.equals(Skin_BLACK)) {
            // Passes the chosen start and end pair unchanged to MyVoiceView.setVoiceColor.
            myVoiceView.setVoiceColor(startBlack, endBlack);
        } else {
            myVoiceView.setVoiceColor(startWhite, endWhite);
        }
    }
}
