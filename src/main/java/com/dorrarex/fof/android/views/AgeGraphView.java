/*
 * Draws a chart of age groups from an AgesData: for each group a thin vertical line rises to a
 * height proportional to that group's count, and a thick stroked path joins the tops of the lines.
 * addData and setMode only store state and call invalidate, so all scaling and layout is
 * recomputed in onDraw on every redraw. The gender mode decides whether men, women or all people
 * are counted for each group.
 */
package com.dorrarex.fof.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.model.AgeGroup;
import com.dorrarex.fof.android.model.AgesData;
import com.dorrarex.fof.android.model.People;

import java.util.List;

public class AgeGraphView extends ImageView {

    private AgesData data;
    private Path path;
    protected Paint linePaint;
    protected Paint graphPaint;
    private People.Gender genderMode;


    public AgeGraphView(Context context) {
        super(context);
        init();
    }

    public AgeGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgeGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.menu_ages));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.0f);

        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint.setStyle(Paint.Style.STROKE);
        graphPaint.setStrokeWidth(10.0f);
        graphPaint.setPathEffect(null);
        graphPaint.setColor(getResources().getColor(R.color.menu_ages));

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    public void addData(AgesData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null) {
            int width = getWidth();
            int height = getHeight();

            // Scale reference is the largest total group size even in MALE or FEMALE mode, so in
            // those modes the tallest line can stay below yMax.
            int maxGroupCnt = 0;
            List<AgeGroup> ageGroups = data.ageGroups;
            for (AgeGroup ageGroup : ageGroups)
                maxGroupCnt = Math.max(maxGroupCnt, ageGroup.peoples.size());

            // Requires a non-empty group list, since integer division by zero throws. With width
            // 600 and 4 groups, step is 150 and the lines sit at x = 75, 225, 375 and 525.
            int step = width / ageGroups.size();

            path.reset();

            // The tallest line spans half the view height, and yMin is a bottom margin; for height
            // 400, yMax is 200 and yMin is 40.
            int yMax = height / 2;
            int yMin = yMax / 5;
            for (int i = 0; i < ageGroups.size(); i++) {
                AgeGroup ageGroup = ageGroups.get(i);
                int y;
                if (People.Gender.MALE.equals(genderMode))
                    y = ageGroup.mens.size();
                else if (People.Gender.FEMALE.equals(genderMode))
                    y = ageGroup.womens.size();
                else
                    y = ageGroup.peoples.size();


                // With y = 5, maxGroupCnt = 10 and yMax = 200 this gives 100, so yPos = 400 - 100
                // - 40 = 260. If every group is empty, 0f/0 is NaN, which casts to 0.
                int groupCnt = (int) (yMax * ((float) y / maxGroupCnt));

                int yPos = height - groupCnt - yMin;
                int xPos = step / 2 + step * i;
                // Each line starts at height - yMin/2 (380 in the example), so it reaches below
                // the path's lowest point.
                canvas.drawLine(xPos, height - yMin / 2, xPos, yPos, linePaint);

                // The first point uses moveTo so the path does not start with a segment from the
                // origin.
                if (i != 0)
                    path.lineTo(xPos, yPos);
                else
                    path.moveTo(xPos, yPos);
            }

            canvas.drawPath(path, graphPaint);
        }
    }

    public void setMode(People.Gender gender) {
        this.genderMode = gender;
        invalidate();
    }
}
