/*
 * Shows a magazine's edition, region, version and date as four labelled lines in a TextView. The
 * public three-argument setText builds plain text and tolerates null parts by leaving only the
 * label for anything missing. setTextPink and setTextYellow go through the private overload
 * instead. It colours the edition line with one color resource and the remaining lines with
 * another, and it needs all three model objects to be non-null.
 */
package br.com.teldalin.oibazar.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MagazineInfoTextView extends TextView {
    public MagazineInfoTextView(Context context) {
        super(context);
    }

    public MagazineInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineInfoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MagazineInfoTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTextPink(Edition edition, Zone zone, Version version) {
        setText(edition, zone, version,
                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.textDark));
    }

    public void setTextYellow(Edition edition, Zone zone, Version version) {
        setText(edition, zone, version,
                ContextCompat.getColor(getContext(), R.color.yellowButtonColor),
                ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Each missing part keeps its label with no value, and a null version leaves both the version
     * and date lines empty. For example, all-null input yields just the four labels on four lines.
     */
    public void setText(final Edition edition, final Zone zone, final Version version) {
        // Day and abbreviated month follow the device's default locale, so the month text changes
        // with the language setting.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM", Locale.getDefault());
        String strEdition = "Edição ";
        if (edition != null) {
            strEdition += edition.getName();
        }

        String strZone = "\nRegião ";
        if (zone != null) {
            strZone += zone.getName();
        }

        String strVersion = "\nVersão ";
        String strEnrollmentDate = "\nData ";
        if (version != null) {
            strVersion += version.getVersion();
            strEnrollmentDate += dateFormat.format(new Date(version.getEnrollmentDate()));
        }

        // A String argument resolves to TextView.setText(CharSequence), not to this class's
        // overloads, so no colour spans are applied here.
        this.setText(strEdition + strZone + strVersion + strEnrollmentDate);
    }

    /**
     * There are no null checks here: a null edition, zone or version throws NullPointerException,
     * so the colour variants need all three.
     */
    private void setText(final Edition edition, final Zone zone, final Version version, @ColorInt int colorEdition, @ColorInt int colorOthers) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM", Locale.getDefault());
        String strEdition = "Edição " + edition.getName();
        String strZone = "\nRegião " + zone.getName();
        String strVersion = "\nVersão " + version.getVersion();
        String strEnrollmentDate = "\nData " + dateFormat.format(new Date(version.getEnrollmentDate()));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(strEdition);
        // This span covers exactly the first line. For example, an edition named 12 gives "Edição
        // 12", which is nine characters long, so the span runs from 0 to 9.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorEdition), 0, strEdition.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(strZone);
        spannableStringBuilder.append(strVersion);
        spannableStringBuilder.append(strEnrollmentDate);
        // The span is set after all the appends so that its end is the full length. It starts
        // where the edition span ends, so the two colours meet without overlapping.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorOthers), strEdition.length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.setText(spannableStringBuilder);
    }
}
