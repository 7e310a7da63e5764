/*
 * Renders each cluster of MapPerson items on a Google Map as a marker whose icon combines up to
 * four profile photos with the cluster size. onBeforeClusterRendered builds the icon at once from
 * bitmaps Picasso hands over immediately, and uses a placeholder for any photo that is not ready.
 * Each photo request goes through a PhotoTarget. When a photo arrives later, the marker stored for
 * its cluster in onClusterRendered gets a rebuilt icon on the main thread. The renderer keeps two
 * pieces of shared state: the cluster-to-marker map and the list of pending targets.
 */
package com.dorrarex.fof.android.views.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.model.MapPerson;
import com.dorrarex.fof.android.model.People;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapClusterRender extends DefaultClusterRenderer<MapPerson> {

    protected static final Logger log = LoggerFactory.getLogger(MapClusterRender.class);

    private final Context context;
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mClusterImageView;

    /**
     * Entries are added in onClusterRendered and kept only for the clusters of the latest
     * clustering.
     */
    private AbstractMap<Cluster<MapPerson>, Marker> mClusterToMarker = new HashMap<Cluster<MapPerson>, Marker>();

    public MapClusterRender(Context context, GoogleMap map, ClusterManager<MapPerson> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        mClusterIconGenerator = new IconGenerator(context);
        // One inflated layout is reused for every icon: getClusterBitmap swaps its image drawable
        // right before makeIcon, so icon builds must not interleave.
        View multiProfile = LayoutInflater.from(context).inflate(R.layout.multi_profile, null);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapPerson> cluster, MarkerOptions markerOptions) {
        // Passing nulls means no fresh bitmap, so each photo comes either from an immediate
        // memory-cache result or from the placeholder.
        Bitmap icon = getClusterBitmap(cluster, null, null);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<MapPerson>> clusters) {
        super.onClustersChanged(clusters);
        mClusterToMarker.keySet().retainAll(clusters);
    }

    @Override
    protected void onClusterRendered(Cluster<MapPerson> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        mClusterToMarker.put(cluster, marker);
    }

    /**
     * Keeps in-flight targets referenced; each target removes itself once its bitmap is delivered
     * or has failed.
     */
    private Collection<PhotoTarget> targets = new ArrayList<>();
    public class PhotoTarget implements Target {

        private final Cluster<MapPerson> cluster;
        private MapPerson item;
        private Bitmap peopleBitmap;

        public PhotoTarget(Cluster<MapPerson> cluster, MapPerson item) {
            this.cluster = cluster;
            this.item = item;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // A MEMORY result is only stored, for getBitmap to read right after into() returns.
            // Any other source triggers an icon rebuild, posted to the main thread where marker
            // updates happen.
            if (!from.equals(Picasso.LoadedFrom.MEMORY)) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the cluster has no recorded marker yet, the resulting exception is
                        // caught and logged, and the icon is left as it was.
                        Marker marker = mClusterToMarker.get(cluster);
                        try {
                            // The rebuild passes this item and its bitmap so that person uses the
                            // loaded photo; every other person is requested from Picasso again.
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getClusterBitmap(cluster, item, bitmap)));
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    }
                });
            } else {
                peopleBitmap = bitmap;
            }
            targets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            targets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public Bitmap getBitmap() {
            return peopleBitmap;
        }
    }

    private Bitmap getClusterBitmap(Cluster<MapPerson> cluster, MapPerson toUpdate, Bitmap bitmap) {
        // Capacity matches the four-photo cap applied in the loop.
        List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(MultiDrawable.MAX_TILES, cluster.getSize()));
        int width = context.getResources().getDimensionPixelSize(R.dimen.people_image_size);
        int height = width;

        for (MapPerson p : cluster.getItems()) {
            // Stops after four photos; the label still shows the full cluster size.
            if (profilePhotos.size() == MultiDrawable.MAX_TILES) break;
            People people = p.getPeople();
            Bitmap peopleBitmap;
            // Identity comparison: only the exact item whose load finished uses the supplied
            // bitmap.
            if (p == toUpdate && bitmap != null) {
                peopleBitmap = bitmap;
            } else {
                String url = people.getUserImageUrl(width, height);
                PhotoTarget target = new PhotoTarget(cluster, p);
                targets.add(target);
                // Starts a load for every other person on every build, including rebuilds.
                Picasso.with(context).load(url).into(target);
                peopleBitmap = target.getBitmap();
            }

            Drawable drawable;

            if (peopleBitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), peopleBitmap);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ic_friend_image);
            }

            drawable.setBounds(0, 0, width, height);
            profilePhotos.add(drawable);
        }

        MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
        multiDrawable.setBounds(0, 0, width, height);

        mClusterImageView.setImageDrawable(multiDrawable);
        // The icon text is the item count, for example "7" for a seven-person cluster.
        return mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Every cluster is drawn as a cluster marker, even a single-item one.
        return true;
    }
}
