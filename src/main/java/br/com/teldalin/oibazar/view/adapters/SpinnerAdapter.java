package br.com.teldalin.oibazar.view.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a selection spinner, one text each.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
