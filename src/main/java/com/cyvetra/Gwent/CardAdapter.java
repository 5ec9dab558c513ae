/*
 * Binds parallel arrays of card names, strengths, range indices and image resource IDs into card
 * views for a RecyclerView, and tracks which cards the user has picked. Position i reads element i
 * of every array, so all four must be at least as long as captions, which sets the item count. A
 * tap toggles a card's highlight, its picked flag and its name in pickedNames, but only while
 * isClickable is true and the foreground class name part is SetupActivity. getPickedNames returns
 * the field itself rather than a copy.
 */
package com.cyvetra.Gwent;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private String[] captions;
    private int[] values;
    private int[] ranges;
    private int[] imageIDs;

    // Could've probably worked with just ranges and imageIDs, but convenient
    private int[] rangePics = {R.drawable.witcher, R.drawable.mage, R.drawable.human};


    /**
     * Names in the order they were picked; a repeated caption can appear more than once, and
     * remove takes out only its first match.
     */
    private ArrayList<String> pickedNames = new ArrayList<>();
    /**
     * Which positions are picked, so a recycled view shows the highlight of the card it now holds.
     */
    private boolean[] picked;
    /**
     * Read at tap time, so setting it false disables selection on every bound card without
     * rebinding.
     */
    public boolean isClickable;


    public static class ViewHolder extends RecyclerView.ViewHolder  {
        private CardView cardView;
        public ViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    public CardAdapter(String[] captions, int[] values, int[] ranges, int[] imageIDs) {
        this.captions = captions;
        this.values = values;
        this.ranges = ranges;
        this.imageIDs = imageIDs;
        picked = new boolean[captions.length];
        isClickable = true;
    }

    @Override
    public int getItemCount() {
        return captions.length;
    }
    public ArrayList<String> getPickedNames() { return pickedNames; }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        return new ViewHolder(cv);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        CardView cardView = holder.cardView;
        ImageView image = (ImageView) cardView.findViewById(R.id.cardImage);
        ImageView rangePic = (ImageView) cardView.findViewById(R.id.rangeImage);
        TextView power = (TextView) cardView.findViewById(R.id.strengthValue);
        TextView name = (TextView) cardView.findViewById(R.id.cardName);

        Drawable cardImage = ContextCompat.getDrawable(cardView.getContext(), imageIDs[position]);
        Drawable rangeType = ContextCompat.getDrawable(cardView.getContext(), rangePics[ranges[position]]);
        image.setImageDrawable(cardImage);
        rangePic.setImageDrawable(rangeType);
        power.setText(String.valueOf(values[position]));
        name.setText(captions[position]);
        cardView.findViewById(R.id.higlighter).setVisibility(picked[position] ? View.VISIBLE : View.INVISIBLE);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With clicks disabled a tap leaves both the highlight and the picks unchanged.
                if (!isClickable)
                    return;

                TextView highlighter = (TextView) view.findViewById(R.id.higlighter);
                ActivityManager activityManager = (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Takes the first entry of the running task list, which is the foreground task, to
                // learn which screen the tap came from.
                ActivityManager.RunningTaskInfo topActivity = activityManager.getRunningTasks(1).get(0);
                // Index 3 takes the fourth dot-separated part of the class name. For a name like
                // com.cyvetra.Gwent.SetupActivity that is "SetupActivity"; a shorter name throws.
                String topActivityName = topActivity.topActivity.getClassName().split("\\.")[3];
                if (topActivityName.equals("SetupActivity")) {  // Cards can only be selected in the setup screen
                    // The current highlight decides the toggle: invisible means unpicked, so the
                    // tap picks the card, and a second tap on the same card unpicks it.
                    if (highlighter.getVisibility() == View.INVISIBLE) {
                        highlighter.setVisibility(View.VISIBLE);
                        picked[position] = true;
                        pickedNames.add(captions[position]);
                    }
                    else {
                        highlighter.setVisibility(View.INVISIBLE);
                        picked[position] = false;
                        pickedNames.remove(captions[position]);
                    }
                }
            }
        });
    }
}
