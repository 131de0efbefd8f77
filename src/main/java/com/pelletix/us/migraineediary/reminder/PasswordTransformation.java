/*
 * Masks text shown in a view. getTransformation wraps the source in a CharSequence that reports
 * the source's length but returns one fixed character at every index. The view therefore draws a
 * row of identical marks while the real text stays in the source.
 */
package com.pelletix.us.migraineediary.reminder;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class PasswordTransformation implements TransformationMethod
{
    @Override
    public CharSequence getTransformation( CharSequence source, View view ) {
        return new MaskedCharSequence( source );
    }

    @Override
    public void onFocusChanged( View view, CharSequence charSequence, boolean hasFocus, int direction, Rect rect ) {
        // Do nothing
    }

    private class MaskedCharSequence implements CharSequence
    {
        private final CharSequence text;

        public MaskedCharSequence( CharSequence text )
        {
            this.text = text;
        }

        @Override
        public char charAt( int index )
        {
            return (char) 0x2022;
        }

        @Override
        public int length()
        {
            // Matches the source length so that cursor and selection offsets line up with the real
            // text.
            return text.length();
        }

        @Override
        public CharSequence subSequence( int start, int len )
        {
            // Both bounds pass straight to the source's subSequence, which treats the second as an
            // end index; the slice is wrapped again so it stays masked.
            return new MaskedCharSequence( text.subSequence( start, len ) );
        }
    }
}
