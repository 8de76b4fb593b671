/*
 * Binds a sorted list of Festividad entries to FestividadItem rows. Rows alternate between two
 * colour pairs by position, and a month header is shown on the first row of each month.
 * setCurrentFestividades copies and sorts the input and records each row's zero-based month in
 * mIndexer; header placement and the SectionIndexer methods read that index. In clickable mode,
 * tapping a row or a header opens a dialog to choose background or text. A ColorPickerDialog then
 * saves the chosen colour to Prefs, updates the adapter field and redraws. Clickable mode casts
 * the context to Color_Customizator to send analytics hits, so it needs that activity as its
 * context.
 */
package norlabex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import norlabex.activities.Color_Customizator;
import norlabex.calendar.R;
import norlabex.colors.ColorPickerDialog;
import norlabex.data.Festividad;
import norlabex.data.FestividadComparator;
import norlabex.layouts.FestividadItem;
import norlabex.preferences.Prefs;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class CalendarListAdapter extends BaseAdapter implements SectionIndexer {

    private static final String CLASSTAG = CalendarListAdapter.class.getSimpleName();

    /**
     * Used for inflating rows, resources, dialogs and Prefs; in clickable mode it must be a
     * Color_Customizator.
     */
    private final Context mContext;
    /**
     * Null until setCurrentFestividades is called; getCount returns 0 while it is null.
     */
    private ArrayList<Festividad> mFestividades;

    /**
     * All six colours stay 0 until setColor is called. In ARGB, 0 is fully transparent.
     */
    private int mColorHeaderBackground;
    private int mColorHeaderText;
    private int mColorRow1Background;
    private int mColorRow1Text;
    private int mColorRow2Background;
    private int mColorRow2Text;
    /**
     * Parallel to mFestividades: entry i holds the zero-based month of row i. It is rebuilt on
     * every setCurrentFestividades call.
     */
    private Integer[] mIndexer;
    /**
     * One slot per section. getPositionForSection returns 0 for any slot left null, and
     * getSections returns the names array as it stands.
     */
    private final Integer[] mSortedMonthsNum = new Integer[13];
    private final String[] mSortedMonthsNames = new String[13];
    private boolean mIsClickable = false;

    /**
     * Lower-case Spanish month names. They are resolved at run time as string resource names with
     * getIdentifier and indexed by the festividad's month.
     */
    private static final String monthName[] = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"}; // Variable para almacenar los nombres de los meses

    public CalendarListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The flag decides whether rows and headers get click listeners that open the colour dialogs.
     */
    public CalendarListAdapter(Context context, boolean clickable) {
        this(context);

        mIsClickable = clickable;
    }

    /**
     * Only stores the six values; the caller must call notifyDataSetChanged to repaint.
     */
    public void setColor(int colorHeaderBackground, int colorHeaderText, int colorRow1Background, int colorRow1Text,
                         int colorRow2Background, int colorRow2Text) {
        this.mColorHeaderBackground = colorHeaderBackground;
        this.mColorHeaderText = colorHeaderText;
        this.mColorRow1Background = colorRow1Background;
        this.mColorRow1Text = colorRow1Text;
        this.mColorRow2Background = colorRow2Background;
        this.mColorRow2Text = colorRow2Text;
    }

    /**
     * Sets the array data.
     */
    public void setCurrentFestividades(List<Festividad> currentFestividades) {
        // Copies the entries so that sorting never reorders the caller's list, which may be a
        // subList view.
        mFestividades = new ArrayList<Festividad>();
        for (int i = 0; i < currentFestividades.size(); i++){
            mFestividades.add(currentFestividades.get(i));
        }

        // Sorted before mIndexer is built, so each index entry matches the row at the same
        // position.
        Collections.sort(mFestividades, new FestividadComparator());

        // Store the zero-based month of each festividad
        mIndexer = new Integer[mFestividades.size()];

        // Converts each month to zero-based, e.g. getMonth() 3 is stored as 2. Header placement
        // compares neighbouring entries of this array.
        for (int i = mFestividades.size()-1; i >=0; i--) {
            Festividad f = mFestividades.get(i);
            mIndexer[i] = f.getMonth() -1;
        }
    }

    @Override
    public int getCount() {
        int cont = 0;
        if (mFestividades == null)
            return cont;

        for (int i = 0; i < mFestividades.size(); i++) {
            //If the festividad is happening today, we suppose that we didn't pass it yet.
            if (mFestividades.get(i).getDaysLeft() >= 0)
                cont++;
        }
        return cont;
    }

    @Override
    public Festividad getItem(int position) {
        // Indexes the sorted copy, not the caller's original order.
        return mFestividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the sorted order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Festividad f = mFestividades.get(position);

        FestividadItem item = null;

        if(f != null) {
            if(convertView == null) {

                item = (FestividadItem) View.inflate(mContext, R.layout.festividad_item, null);

            }else{

                item = (FestividadItem) convertView;

            }

            // The listener is replaced on every bind, so a recycled view always opens dialogs for
            // its current position.
            if (mIsClickable) {
                int color_background = 0;
                int color_text = 0;
                // Even positions use the row1 pair and odd positions the row2 pair: positions 0
                // and 2 get row1, positions 1 and 3 get row2.
                if (position % 2 == 0) {
                    color_background = mColorRow1Background;
                    color_text = mColorRow1Text;
                } else {
                    color_background = mColorRow2Background;
                    color_text = mColorRow2Text;
                }
                // Copied into finals so the dialog listeners start the picker from the colour the
                // row had when it was bound.
                final int backgroundColor = color_background;
                final int textColor = color_text;

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    // set dialog message
                                    .setTitle(mContext.getResources().getString(R.string.color_event_title))
                                    .setIcon(android.R.drawable.ic_menu_edit)
                                    .setMessage(mContext.getResources().getString(R.string.color_dialog_row))
                                    .setPositiveButton(mContext.getResources().getString(R.string.color_background_button),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface theDialog, int id) {

                                                    ((Color_Customizator) mContext).mTracker.setScreenName(mContext.getResources().getString(R.string.color_background_event));
                                                    ((Color_Customizator) mContext).mTracker.send(new HitBuilders.AppViewBuilder().build());

                                                    // The picker opens with this row's current
                                                    // background colour.
                                                    final ColorPickerDialog dialog = new ColorPickerDialog(mContext,
                                                            backgroundColor, new ColorPickerDialog.ColorPickerDialogListener() {

                                                        @Override
                                                        public void onOk(ColorPickerDialog dialog, int color) {
                                                            // Stores the choice both in Prefs and in the adapter
                                                            // field, so the next returnRes refresh reads the
                                                            // same value. Parity is checked again, so every row
                                                            // of the same parity changes, not just the tapped
                                                            // one.
                                                            Prefs prefs = new Prefs(mContext);
                                                            if (position % 2 == 0) {
                                                                prefs.set_color_row1_background(color);
                                                                mColorRow1Background = color;
                                                            } else {
                                                                prefs.set_color_row2_background(color);
                                                                mColorRow2Background = color;
                                                            }
                                                            // Persisted before notifyDataSetChanged repaints
                                                            // every visible row with the new field values.
                                                            prefs.save();
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onCancel(ColorPickerDialog dialog) {
                                                            // cancel was selected by the user
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            })
                                    .setNegativeButton(mContext.getResources().getString(R.string.color_text_button),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface theDialog, int id) {
                                                    ((Color_Customizator) mContext).mTracker.setScreenName(mContext.getResources().getString(R.string.color_font_event));
                                                    ((Color_Customizator) mContext).mTracker.send(new HitBuilders.AppViewBuilder().build());

                                                    // Same flow as the background button, but starts
                                                    // from and updates the row's text colour.
                                                    final ColorPickerDialog dialog = new ColorPickerDialog(mContext,
                                                            textColor, new ColorPickerDialog.ColorPickerDialogListener() {

                                                        @Override
                                                        public void onOk(ColorPickerDialog dialog, int color) {
                                                            Prefs prefs = new Prefs(mContext);
                                                            if (position % 2 == 0) {
                                                                prefs.set_color_row1_text(color);
                                                                mColorRow1Text = color;
                                                            } else {
                                                                prefs.set_color_row2_text(color);
                                                                mColorRow2Text = color;
                                                            }
                                                            prefs.save();
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onCancel(ColorPickerDialog dialog) {
                                                            // cancel was selected by the user
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }).create();

                            alertDialog.show();
                        }
                    });
            }

            // Colours are reapplied on every bind because a recycled view may still carry the
            // other parity's colours.
            if (position % 2 == 0) {
                item.setBackgroundColor(mColorRow1Background);
                item.setTextColor(mColorRow1Text);
            } else {
                item.setBackgroundColor(mColorRow2Background);
                item.setTextColor(mColorRow2Text);
            }

            // Add icon to the row
            int idResource = mContext.getResources().getIdentifier(f.getType(), "drawable", mContext.getPackageName());
            // The drawable is looked up by the festividad's type name; getIdentifier gives 0 when
            // no drawable has that name.
            item.setImageResource(idResource);

            item.setFestividad(f);

            // A header opens a new month group: it is shown at position 0 or where the month index
            // differs from the previous row. With months 2, 2, 3 the headers appear at positions 0
            // and 2.
            if (position == 0 || mIndexer[position] != mIndexer[position-1]) {

                Log.i(CLASSTAG, "Position: " + position + ". Month: " + f.getMonth() + ". " +f.getName());

                AssetManager am = mContext.getAssets();
                // The typeface is loaded from the app assets each time a header row is bound.
                Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "AvenirLTStd-Book.otf"));

                TextView h = (TextView) item.findViewById(R.id.tvHeader);
                h.setTypeface(typeface);
                // Builds the header text from the month name string resource followed by the
                // festividad's year.
                int idMonth = mContext.getResources().getIdentifier(monthName[f.getMonth()], "string", mContext.getPackageName());
                h.setText(mContext.getResources().getString(idMonth) + " " + f.getYear());
                h.setVisibility(View.VISIBLE);
                h.setBackgroundColor(mColorHeaderBackground);
                h.setTextColor(mColorHeaderText);
                // Header colours are shared by all headers, so a change here repaints every
                // header.
                if (mIsClickable) {
                    h.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    // set dialog message
                                    .setTitle(mContext.getResources().getString(R.string.color_header_title))
                                    .setIcon(android.R.drawable.ic_menu_edit)
                                    .setMessage(mContext.getResources().getString(R.string.color_dialog_header))
                                    .setPositiveButton(mContext.getResources().getString(R.string.color_background_button),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface theDialog, int id) {

                                                    ((Color_Customizator) mContext).mTracker.setScreenName(mContext.getResources().getString(R.string.color_background_header));
                                                    ((Color_Customizator) mContext).mTracker.send(new HitBuilders.AppViewBuilder().build());

                                                    // Starts from the field itself rather than a copy
                                                    // taken at bind time, because header colours are not
                                                    // tied to a row position.
                                                    final ColorPickerDialog dialog = new ColorPickerDialog(mContext,
                                                            mColorHeaderBackground, new ColorPickerDialog.ColorPickerDialogListener() {

                                                        @Override
                                                        public void onOk(ColorPickerDialog dialog, int color) {
                                                            Prefs prefs = new Prefs(mContext);
                                                            prefs.set_color_header_background(color);
                                                            prefs.save();
                                                            mColorHeaderBackground = color;
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onCancel(ColorPickerDialog dialog) {
                                                            // cancel was selected by the user
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            })
                                    .setNegativeButton(mContext.getResources().getString(R.string.color_text_button),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface theDialog, int id) {
                                                    ((Color_Customizator) mContext).mTracker.setScreenName(mContext.getResources().getString(R.string.color_font_header));
                                                    ((Color_Customizator) mContext).mTracker.send(new HitBuilders.AppViewBuilder().build());

                                                    // Same save-then-redraw flow as the header
                                                    // background button, applied to the header text
                                                    // colour.
                                                    final ColorPickerDialog dialog = new ColorPickerDialog(mContext,
                                                            mColorHeaderText, new ColorPickerDialog.ColorPickerDialogListener() {

                                                        @Override
                                                        public void onOk(ColorPickerDialog dialog, int color) {
                                                            Prefs prefs = new Prefs(mContext);
                                                            prefs.set_color_header_text(color);
                                                            prefs.save();
                                                            mColorHeaderText = color;
                                                            notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onCancel(ColorPickerDialog dialog) {
                                                            // cancel was selected by the user
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }).create();

                            alertDialog.show();
                        }
                    });
                }
            }
            else {
                // Hidden explicitly because a recycled view may still show a header from its
                // previous position.
                TextView h = (TextView) item.findViewById(R.id.tvHeader);
                h.setVisibility(View.GONE);
            }

        }
        // Returns null when the entry at this position is null.
        return item;
    }

    @Override
    public int getPositionForSection(int position) {
        if (mSortedMonthsNum[position] != null) {
            for (int i = 0; i <= mFestividades.size() - 1; i++) {
                if (mIndexer[i] == mSortedMonthsNum[position]) {
                    return i;
                }
            }
            return 0;
        }
        else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section of a row is its zero-based month as recorded in mIndexer.
        return mIndexer[position];
    }

    @Override
    public Object[] getSections() {
        // Returns the adapter's own array, not a copy.
        return mSortedMonthsNames;
    }

    /**
     * Each subclass must implement this; the anonymous subclass in Color_Customizator returns
     * null.
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
}
