/*
 * Draws a PC-style keyboard by letting the stock KeyboardView render the keys, then painting extra
 * marks over them: status dots for the lock and modifier keys, secondary text labels, and bitmap
 * icons for the arrow and page keys. onDraw reads lock, modifier and meta-mode flags from the
 * PcKeyboardController set through setPcKeyboard. That controller must be set before the first
 * draw or pointer query. The text size is measured once per orientation from the narrowest
 * single-character key and then cached. A single shared Paint carries the current text size and
 * colour between the drawing helpers.
 */
package lb.myapp.pckeyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;

import keyboard.PcKeyboardController;

import java.util.List;

import lb.myapp.lbochs.R;

public class PcKeyboardView extends KeyboardView {
    /**
     * Shared by every drawing helper; drawDot changes its colour and then sets it back to
     * baseColor, so labels and icons are drawn in baseColor.
     */
    public Paint paint = new Paint();
    /**
     * Zero means not measured yet; setTextSize fills it in on the first portrait draw.
     */
    public float portraitTextSize = 0;
    public float landscapeTextSize = 0;
    public PcKeyboardController pcKeyboard;
    /**
     * Reused by drawIcon for every icon instead of making a new Rect on each draw.
     */
    public Rect drawRect = new Rect();
    public boolean landscape;
    public int baseColor = 0xffffffff;

    public Bitmap arrowLeft;
    public Bitmap arrowRight;
    public Bitmap arrowUp;
    public Bitmap arrowDown;
    public Bitmap pageUp;
    public Bitmap pageDown;

    public PcKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        arrowLeft = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_left);
        arrowRight = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_right);
        arrowUp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_up);
        arrowDown = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_down);
        pageUp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_pgup);
        pageDown = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_pgdown);
    }

    /**
     * Picks the anchor by label length and orientation, e.g. for a key at x=100 and width 60: a
     * multi-character label starts at 120, a single character at 140 in landscape or 136 in
     * portrait.
     */
    public void drawLabel(Canvas canvas, String label, Keyboard.Key key) {
        int x = (label.length() > 1)? key.x + key.width / 3
                : (landscape)? key.x + key.width *2 / 3
                : key.x + key.width *3 / 5;
        int y = (label.length() > 1)? key.y + key.height * 2 / 5
                : (landscape)? key.y + key.height / 2
                : key.y + key.height * 2 / 5;
        canvas.drawText(label, x, y, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Orientation is checked on every draw so that setTextSize below picks the cache for the
        // current orientation.
        landscape = pcKeyboard.host.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Finds the narrowest key whose own label is one character long; the text size is measured
        // from it so that secondary labels fit even the smallest key.
        Keyboard.Key minKey = null;
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.label != null && key.label.length() == 1 && (minKey == null || key.width < minKey.width)) {
                minKey = key;
            }
        }
        setTextSize(minKey);

        for (Keyboard.Key key : keys) {
            // Status overlay pass: each lock dot is green and appears only while its flag on the
            // controller is set. Each modifier dot appears only while its side-specific flag is
            // set, and its colour then comes from metaMode.
            switch (key.codes[0]) {
                case 143:
                    if (pcKeyboard.numLock)
                        drawDot(key, canvas, 0xff00ff00);
                    break;
                case 115:
                    if (pcKeyboard.capsLock)
                        drawDot(key, canvas, 0xff00ff00);
                    break;
                case 116:
                    if (pcKeyboard.scrollLock)
                        drawDot(key, canvas, 0xff00ff00);
                    break;

                // custom key code that always shows the modifier indicator
                case 555002:
                    // drawModifierDot still draws nothing unless metaMode is 2 or 3.
                    drawModifierDot(canvas, key);
                    break;

                case 57:
                    if (pcKeyboard.altLeft)
                        drawModifierDot(canvas, key);
                    break;
                case 58:
                    if (pcKeyboard.altRight)
                        drawModifierDot(canvas, key);
                    break;
                case 59:
                    if (pcKeyboard.shiftLeft)
                        drawModifierDot(canvas, key);
                    break;
                case 60:
                    if (pcKeyboard.shiftRight)
                        drawModifierDot(canvas, key);
                    break;
                case 113:
                    if (pcKeyboard.ctrlLeft)
                        drawModifierDot(canvas, key);
                    break;
                case 114:
                    if (pcKeyboard.ctrlRight)
                        drawModifierDot(canvas, key);
                    break;
            }

            // Second pass gives each matching key code a short secondary label; icon cases draw
            // right away and leave label null, so no text is added for them.
            String label = null;

            switch (key.codes[0]) {
                case 7:
                        label = ")";
                    break;
                case 8:
                    label = "!";
                    break;
                case 9:
                    label = "@";
                    break;
                case 10:
                    label = "#";
                    break;
                case 11:
                    label = "$";
                    break;
                case 12:
                    label = "%";
                    break;
                case 13:
                    label = "^";
                    break;
                case 14:
                    label = "&";
                    break;
                case 15:
                    label = "*";
                    break;
                case 16:
                    label = "(";
                    break;
                case 68:
                    label = "~";
                    break;
                case 69:
                    label = "_";
                    break;
                case 70:
                    label = "+";
                    break;
                case 71:
                    label = "{";
                    break;
                case 72:
                    label = "}";
                    break;
                case 73:
                    label = "|";
                    break;
                case 74:
                    label = ":";
                    break;
                case 75:
                    label = "\"";
                    break;
                case 76:
                    label = "?";
                    break;
                case 144:
                    label = "Ins";
                    break;
                case 145:
                    label = "End";
                    break;
                case 148:
                case 150: {
                    Bitmap arrow;
                    if (key.codes[0] == 148)
                        arrow = arrowLeft;
                    else
                        arrow = arrowRight;
                    drawIcon(canvas, arrow, key);
                    break;
                }
                case 151:
                    label = "Hom";
                    break;

                case 152:
                case 146: {
                    Bitmap arrow;
                    if (key.codes[0] == 152)
                        arrow = arrowUp;
                    else
                        arrow = arrowDown;
                    drawIcon(canvas, arrow, key);
                    break;
                }

                case 153:
                case 147: {
                    Bitmap page;
                    if (key.codes[0] == 153)
                        page = pageUp;
                    else
                        page = pageDown;
                    drawIcon(canvas, page, key);
                    break;
                }

                case 120:
                    label = "P.S";
                    break;
                case 121:
                    label = "Pau";
                    break;
                case 158:
                    label = "Del";
                    break;

                case 55:
                    label = "<";
                    break;
                case 56:
                    label = ">";
                    break;
            }

            // Codes outside this switch get no overlay and keep only the rendering done by
            // super.onDraw.
            if (label != null) {
                drawLabel(canvas, label, key);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // While the controller is disabled, the pointer becomes a 1x1 opaque black bitmap with its
        // hotspot at the top-left corner; otherwise the system arrow is used.
        if (!pcKeyboard.enabled) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff000000);
            return PointerIcon.create(bitmap, 0, 0);
        }

        return PointerIcon.getSystemIcon(pcKeyboard.host, PointerIcon.TYPE_ARROW);
    }

    /**
     * Draws a square icon in the upper-right part of the key, e.g. for a key at (0,0) that is 70
     * wide and 90 high: the corner is at (40,22) and the side is min(23,30)=23. The bitmap is
     * scaled into that square.
     */
    public void drawIcon(Canvas canvas, Bitmap icon, Keyboard.Key key) {
        int x = key.x + key.width * 4 / 7;
        int y = key.y + key.height / 4;
        int sz = Math.min(key.width / 3, key.height / 3);
        drawRect.set(x, y, x + sz, y + sz);
        canvas.drawBitmap(icon, null, drawRect, paint);
    }

    /**
     * Places the dot inset from the top-left corner, e.g. for height 96 and width 120: radius
     * min(8,10)=8, margin min(24,30)=24, centre at (x+32, y+32).
     */
    public void drawDot(Keyboard.Key key, Canvas canvas, int color) {
        paint.setColor(color);
        int dotRadius = Math.min(key.height / 12, key.width / 12);
        int margin = Math.min(key.height / 4, key.width / 4);
        canvas.drawCircle(key.x + margin + dotRadius, key.y + margin + dotRadius, dotRadius, paint);
        // Restores baseColor so that later labels and icons aren't drawn in the dot colour.
        paint.setColor(baseColor);
    }

    public void drawModifierDot(Canvas canvas, Keyboard.Key key) {
        int color;
        // Only meta modes 2 (yellow) and 3 (magenta) produce a dot; any other value draws nothing.
        switch (pcKeyboard.metaMode) {
            case 2:
                color = 0xffffff00;
                break;
            case 3:
                color = 0xffff00ff;
                break;
            default:
                return;
        }
        drawDot(key, canvas, color);
    }

    // largest size (in 0.1 steps) at which "@" fits into a quarter of the key
    public float measureTextSize(Keyboard.Key key) {
        // Grows the size in steps of 0.1 and returns the last size that still fit. If even 0.1 is
        // too big, for example when width/4 rounds down to 0, the result is 0.
        float sz = 0;
        Rect textBounds = new Rect();
        while (true) {
            float next = sz + .1f;
            // Leaves the paint at the first size that was too large; setTextSize overwrites it
            // right after this returns.
            paint.setTextSize(next);
            paint.getTextBounds("@", 0, 1, textBounds);
            if (textBounds.width() > key.width / 4 || textBounds.height() > key.height / 4) {
                return sz;
            }
            sz = next;
        }
    }

    /**
     * Must be called before the view draws or resolves a pointer icon, because onDraw and
     * onResolvePointerIcon use pcKeyboard without a null check.
     */
    public void setPcKeyboard(PcKeyboardController pcKeyboard) {
        this.pcKeyboard = pcKeyboard;
    }

    /**
     * Measures at most once per orientation and then reuses the cached value. A measured result of
     * 0 is not kept as a cache, so it is measured again on the next draw.
     */
    public void setTextSize(Keyboard.Key key) {
        if (landscape) {
            if (landscapeTextSize == 0) {
                landscapeTextSize = measureTextSize(key);
            }
            paint.setTextSize(landscapeTextSize);
        }
        else {
            if (portraitTextSize == 0) {
                portraitTextSize = measureTextSize(key);
            }
            paint.setTextSize(portraitTextSize);
        }
    }
}
