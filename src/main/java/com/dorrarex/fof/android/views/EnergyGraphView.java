/*
 * Draws the energy graph: its nodes spread on a circle, each with its name, and a line for each
 * link between two of them.
 */
package com.dorrarex.fof.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.newapi.response.EnergyLink;
import com.dorrarex.fof.android.newapi.response.EnergyNode;
import com.dorrarex.fof.android.newapi.response.EnergyResponse;

import java.util.List;

/**
 * Only the constructor taking Context and AttributeSet exists, so this view is created from a
 * layout. The sizes are raw pixels and do not change with screen density.
 */
public class EnergyGraphView extends View {
    private static final float NODE_RADIUS = 12f;
    private static final float MARGIN = 48f;

    private EnergyResponse data;
    private final Paint linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EnergyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = getResources().getColor(R.color.menu_energy);
        linkPaint.setColor(color);
        linkPaint.setStrokeWidth(3f);
        nodePaint.setColor(color);
        textPaint.setTextSize(24f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(EnergyResponse data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty node list also returns here, which keeps the division by count below from
        // dividing by zero.
        if (data == null || data.getNodes().isEmpty()) {
            return;
        }
        List<EnergyNode> nodes = data.getNodes();
        int count = nodes.size();
        // For a 600 by 800 view, the radius is 300 minus 48, which is 252. A view under 96 pixels
        // on its shorter side gives a negative radius, which puts the nodes on the opposite side
        // of the centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f - MARGIN;
        float[] x = new float[count];
        float[] y = new float[count];
        for (int i = 0; i < count; i++) {
            // Starts at the top and moves clockwise, because screen y grows downward. With four
            // nodes, the angles are -90, 0, 90 and 180 degrees: top, right, bottom, left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            x[i] = getWidth() / 2f + radius * (float) Math.cos(angle);
            y[i] = getHeight() / 2f + radius * (float) Math.sin(angle);
        }
        for (EnergyLink link : data.getLinks()) {
            // A link's source and target are indexes into the node list. An index outside that
            // list throws ArrayIndexOutOfBoundsException.
            canvas.drawLine(x[link.getSource()], y[link.getSource()], x[link.getTarget()], y[link.getTarget()], linkPaint);
        }
        // Nodes are drawn after the links so the circles cover the line ends.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x[i], y[i], NODE_RADIUS, nodePaint);
            // The label's baseline sits 24 pixels above the node's centre, clear of its 12-pixel
            // circle.
            canvas.drawText(nodes.get(i).getName(), x[i], y[i] - 2 * NODE_RADIUS, textPaint);
        }
    }
}
