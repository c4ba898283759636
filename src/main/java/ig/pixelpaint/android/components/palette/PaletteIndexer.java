/*
 * Reduces an image, given as a [row][column] array of packed ARGB colors, to at most paletteSize
 * distinct colors. index first groups pixels greedily into clusters by color distance, then
 * repeatedly folds the smallest cluster into its color-nearest neighbour until the count fits, and
 * finally paints every pixel with its cluster's color. Clusters store pixel coordinates rather
 * than colors, so the source is only read and the output is a new array of the same size.
 */
package ig.pixelpaint.android.components.palette;

import java.util.ArrayList;

public class PaletteIndexer {
    private final int[][] source;
    private final int paletteSize;
    private final int width;
    private final int height;

    /**
     * Width comes from the first row, so source needs at least one row, and every row is expected
     * to have that length.
     */
    public PaletteIndexer(int[][] source, int paletteSize) {
        this.source = source;
        this.paletteSize = paletteSize;
        this.width = this.source[0].length;
        this.height = this.source.length;
    }

    public int[][] index() {
        ArrayList<Cluster> clusters = this.createInitialClusters();
        // Each merge removes exactly one cluster, so the loop runs (initial count − paletteSize)
        // times, or not at all if the first pass already fits.
        while (clusters.size() > this.paletteSize) {
            clusters = this.mergeTwoClosestClusters(clusters);
        }
        return this.createClusteredImage(clusters);
    }

    private ArrayList<Cluster> createInitialClusters() {
        // The threshold is the black-to-white distance, sqrt(3 × 255²) ≈ 441.7, divided by
        // paletteSize; with 8 colors a pixel joins a cluster only within about 55.2 of its color.
        double initialThreshold = PaletteIndexer.colorDistance(color(255, 0, 0, 0), color(255, 255, 255, 255)) / this.paletteSize;
        ArrayList<Cluster> result = new ArrayList<>();

        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                // Pixels are scanned row by row, and a cluster's color is fixed by the pixel that
                // founded it, so the grouping depends on scan order.
                Cluster cluster = PaletteIndexer.findClosestCluster(result, this.source[y][x], initialThreshold);

                if (cluster == null) {
                    cluster = new Cluster();
                    cluster.color = this.source[y][x];
                    cluster.pixels.add(new ClusterPixel(x, y));
                    result.add(cluster);
                } else {
                    // Only the coordinates are recorded; the color argument of addToCluster is not
                    // used.
                    this.addToCluster(cluster, x, y, this.source[y][x]);
                }
            }
        }

        return result;
    }

    /**
     * Every pixel was put in exactly one cluster and merges keep all pixel lists, so every cell of
     * the result gets written.
     */
    private int[][] createClusteredImage(ArrayList<Cluster> clusters) {
        int[][] result = new int[this.height][this.width];

        for (Cluster c : clusters) {
            for (ClusterPixel cp : c.pixels) {
                result[cp.y][cp.x] = c.color;
            }
        }

        return result;
    }

    /**
     * Returns the cluster whose color is nearest, keeping the earliest on ties, or null when the
     * list is empty or that nearest distance is above threshold.
     */
    private static Cluster findClosestCluster(ArrayList<Cluster> clusters, int color, double threshold) {
        Cluster result = null;
        double distance = 0;

        for (Cluster cluster : clusters) {
            if (result == null) {
                result = cluster;
                distance = PaletteIndexer.colorDistance(color, cluster.color);
            } else {
                double newDistance = PaletteIndexer.colorDistance(color, cluster.color);

                if (newDistance < distance) {
                    result = cluster;
                    distance = newDistance;
                }
            }
        }

        if (result != null) {
            if (!(distance <= threshold)) {
                result = null;
            }
        }

        return result;
    }

    private void addToCluster(Cluster cluster, int x, int y, int color) {
        cluster.pixels.add(new ClusterPixel(x, y));
    }

    /**
     * The first cluster picked is the one with the fewest pixels, earliest on ties; it is then
     * joined with whichever other cluster has the closest color. At least two clusters are
     * expected.
     */
    private static ArrayList<Cluster> mergeTwoClosestClusters(ArrayList<Cluster> clusters) {
        Cluster one = null;

        for (Cluster x : clusters) {
            if (one == null) {
                one = x;
            } else {
                if (x.pixels.size() < one.pixels.size()) {
                    one = x;
                }
            }
        }

        Cluster two = null;
        double dist = 0;

        for (Cluster x : clusters) {
            if (x == one) {
                continue;
            }

            if (two == null) {
                two = x;
                dist = PaletteIndexer.colorDistance(x.color, one.color);
            } else {
                double tdist = PaletteIndexer.colorDistance(x.color, one.color);

                if (tdist < dist) {
                    two = x;
                    dist = tdist;
                }
            }
        }

        ArrayList<Cluster> result = new ArrayList<>();

        for (Cluster x : clusters) {
            if (x != one && x != two) {
                result.add(x);
            }
        }

        // The merged cluster keeps the partner's color, so the smallest cluster's color disappears
        // and its pixels are repainted with that neighbour's color; the result is appended after
        // the untouched clusters.
        Cluster merged = new Cluster();
        merged.color = two.color;

        for (ClusterPixel cp : one.pixels) {
            merged.pixels.add(cp);
        }

        for (ClusterPixel cp : two.pixels) {
            merged.pixels.add(cp);
        }

        result.add(merged);
        return result;
    }

    /**
     * Packs the channels as 0xAARRGGBB, masking each to its low eight bits.
     */
    private static int color(int a, int r, int g, int b) {
        return ((a & 0xFF) << 24) |
                ((r & 0xFF) << 16) |
                ((g & 0xFF) << 8) |
                (b & 0xFF);
    }

    /**
     * Euclidean distance over red, green and blue only; colors differing only in alpha have
     * distance 0.
     */
    private static double colorDistance(int a, int b) {
        int dr = PaletteIndexer.getR(a) - PaletteIndexer.getR(b);
        int dg = PaletteIndexer.getG(a) - PaletteIndexer.getG(b);
        int db = PaletteIndexer.getB(a) - PaletteIndexer.getB(b);

        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    private static int getR(int c) {
        return (0x00FF0000 & c) >> 16;
    }

    private static int getG(int c) {
        return (0x0000FF00 & c) >> 8;
    }

    private static int getB(int c) {
        return (0x000000FF & c);
    }

    private static class ClusterPixel {
        public int x;
        public int y;

        public ClusterPixel() {

        }

        public ClusterPixel(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private static class Cluster {
        public int color;
        public ArrayList<ClusterPixel> pixels;

        public Cluster() {
            this.pixels = new ArrayList<>();
        }
    }
}
