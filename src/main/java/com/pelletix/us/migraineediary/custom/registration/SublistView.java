/*
 * Compound header row that inflates view_sublist_header into itself and fills its children from
 * fields. The XML constructor reads the styled attributes into those fields before inflating, then
 * refreshViews pushes them into the title, counter, arrow, icon and background views. Public
 * setters update single children afterwards, and clicks are routed to the header background view
 * rather than to the layout itself.
 */
package com.pelletix.us.migraineediary.custom.registration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;

public class SublistView extends LinearLayout {

    /**
     * This is the default for the constructors built in code; the XML constructor instead falls
     * back to the top-row selector when bgResource is absent.
     */
    private int headerBackground = R.drawable.selector_list_item_ios;
    private int counter = 0;
    private boolean useLevelImage = false;

    private final int BACKGROUND_TOP = R.drawable.selector_list_item_ios_top;
    private final int BACKGROUND_REGULAR = R.drawable.selector_list_item_ios;
    private String headerText = "";
    private boolean hideCounter = false;
    private boolean hideArrow = false;
    private Drawable icon;

    public SublistView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_sublist_header, this);
        refreshViews();
    }

    public SublistView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Must run before inflate and refreshViews so that the XML values, not the field defaults,
        // are applied to the children.
        setAttributes(attrs);

        inflate(getContext(), R.layout.view_sublist_header, this);
        refreshViews();
    }

    /**
     * The tag is stored on the header background view, which is also the view that receives
     * clicks, so a click listener can read the tag back from the clicked view.
     */
    public SublistView(Context context, Integer bgTag) {
        super(context);
        inflate(getContext(), R.layout.view_sublist_header, this);
        findViewById(R.id.registrationItemHeaderBg).setTag(bgTag);
        refreshViews();
    }

    /**
     * The counter is applied before the visibility flags, so when hideArrow is set the arrow ends
     * up invisible, whatever setCounterValue chose for it.
     */
    private void refreshViews() {
        TextView headerTextView = (TextView) findViewById(R.id.registrationItemLeftColumnText);

        headerTextView.setText(headerText);

        setCounterValue(String.valueOf(counter));
        setHeaderBackground(headerBackground);

        if(hideCounter) {
            View counter = findViewById(R.id.registrationItemRightColumnText);
            counter.setVisibility(View.GONE);
        }

        if(hideArrow) {
            View arrow = findViewById(R.id.rightArrow);
            arrow.setVisibility(View.INVISIBLE);
        }

        if (icon != null) {
            ImageView iconView = (ImageView) findViewById(R.id.sublistIcon);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }

        requestLayout();
        invalidate();
    }

    private void setAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SublistView);
        headerBackground = a.getResourceId(R.styleable.SublistView_bgResource, R.drawable.selector_list_item_ios_top);
        counter = a.getInt(R.styleable.SublistView_initialCount, 0);
        useLevelImage = a.getBoolean(R.styleable.SublistView_useLevelImage, false);
        headerText = a.getString(R.styleable.SublistView_headerText);
        hideCounter = a.getBoolean(R.styleable.SublistView_hideCounter, false);
        hideArrow = a.getBoolean(R.styleable.SublistView_hideArrow, false);
        icon = a.getDrawable(R.styleable.SublistView_leftIcon);
        a.recycle();
    }

    /**
     * Margins are in pixels. The regular selector gets 10 above and below, the top selector gets
     * only 10 above, and any other resource keeps the default zero margins. The layout params are
     * replaced as a whole, so params set earlier by a parent layout are lost.
     */
    private void setHeaderBackground(int backgroundResource) {
        View header = findViewById(R.id.registrationItemHeaderBg);
        int paddingBottom = header.getPaddingBottom();
        int paddingTop = header.getPaddingTop();
        int paddingRight = header.getPaddingRight();
        int paddingLeft = header.getPaddingLeft();
        header.setBackgroundResource(backgroundResource);
        header.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (backgroundResource == BACKGROUND_REGULAR) {
            params.setMargins(params.leftMargin, 10, params.rightMargin, 10);

        } else if (backgroundResource == BACKGROUND_TOP) {
            params.setMargins(params.leftMargin, 10, params.rightMargin, params.bottomMargin);
        }
        setLayoutParams(params);
    }

    /**
     * Reads the text view. In level-image mode setCounterValue never writes that view, so this
     * returns whatever text it already had.
     */
    public String getCounterValue() {
        TextView counterText = (TextView) findViewById(R.id.registrationItemRightColumnText);
        return counterText.getText().toString();
    }

    public void setCounterValue(int counter) {
        setCounterValue(String.valueOf(counter));
    }

    /**
     * In level-image mode the string must parse as an integer, or Integer.parseInt throws
     * NumberFormatException. A positive count shows the level image in place of the arrow; zero or
     * less shows the arrow.
     */
    public void setCounterValue(String counter) {
        if (!useLevelImage) {
            TextView counterText = (TextView) findViewById(R.id.registrationItemRightColumnText);
            counterText.setText(counter);
        } else {
            ImageView headacheLevelImage = (ImageView) findViewById(R.id.headacheLevelImage);
            ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
            int countInt = Integer.parseInt(counter);
            if (countInt > 0) {
                headacheLevelImage.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
            } else {
                headacheLevelImage.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        TextView headerTextView = (TextView) findViewById(R.id.registrationItemLeftColumnText);
        headerTextView.setText(this.headerText);
    }

    /**
     * Overridden so that the listener lands on the header background view; the LinearLayout itself
     * gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.registrationItemHeaderBg).setOnClickListener(listener);
    }
}
