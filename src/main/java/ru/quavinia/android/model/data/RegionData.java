/*
 * Holds a region list and a top-region list from Gson, sorts regions by numeric id, saves their
 * ids and names to app preferences, and defines value equality. RegionData equality compares both
 * lists element by element in order, using the name-and-id equality of Region and RegionTop.
 * Because getRegion sorts the region list in place, two instances with the same regions in
 * different order are unequal until getRegion has run on both.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

@SuppressWarnings("unused")
public class RegionData {

    @Expose
    @SerializedName("region")
    private List<Region> region = null;

    @Expose
    @SerializedName("region_top")
    private List<RegionTop> regionTop = null;

    public List<Region> getRegion() {
        if (region != null) {
            Collections.sort(region);
        }
        return region;
    }

    public String getTopRegionId() {
        // Only the first top entry counts; an empty list yields null.
        if (!regionTop.isEmpty()) {
            return String.valueOf(regionTop.get(0).getRegionId());
        } else {
            return null;
        }
    }

    public void saveRegions() {
        List<Region> regions = getRegion();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // With no region list nothing is saved; ids and names are written in the same sorted
        // order, so they pair up by index.
        if(regions != null) {
            for (Region region : regions) {
                ids.add(region.getRegionId());
                names.add(region.getName());
            }
            AppPreferences.getInstance().setRegionsIdList(ids);
            AppPreferences.getInstance().setRegionsNameList(names);
        }
    }


    public static class RegionTop {

        @Expose
        @SerializedName("region_id")
        private String regionId;

        @Expose
        @SerializedName("region")
        private String name;

        public String getRegionId() {
            return regionId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof RegionTop)) {
                return false;
            }
            RegionTop region = (RegionTop) o;
            // Both name and regionId must be non-null here or a NullPointerException follows;
            // hashCode reads the same two fields, so equal objects hash alike.
            return name.equals(region.name) &&
                    regionId.equals(region.regionId);
        }

        @Override
        public int hashCode() {
            return name.hashCode()*31 + regionId.hashCode();
        }
    }


    public static class Region implements Comparable {
        @Expose
        @SerializedName("region_id")
        private String regionId;

        @Expose
        @SerializedName("region")
        private String name;

        public String getRegionId() {
            return regionId;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Object o) {
            // Numeric order: ids "3" and "20" give from 3 and to 20, so -1 places "3" first, where
            // string order would put "20" first.
            int from = Integer.valueOf(getRegionId());
            int to = Integer.valueOf(((Region)o).getRegionId());
            if (to < from) {
                return 1;
            } else if (to == from) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Region)) {
                return false;
            }
            Region region = (Region) o;
            // Equality uses name and id while compareTo uses only the id, so two regions sharing
            // an id but differing in name compare as 0 yet are unequal.
            return name.equals(region.name) &&
                    regionId.equals(region.regionId);
        }

        @Override
        public int hashCode() {
            return name.hashCode()*31 + regionId.hashCode();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RegionData)) {
            return false;
        }
        RegionData region = (RegionData) o;
        // List.equals is order-sensitive, so the result depends on whether getRegion has already
        // sorted either list; both lists must be non-null.
        return this.region.equals(region.region) &&
                regionTop.equals(region.regionTop);
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes the same way Region combines name and id, which keeps it
        // consistent with equals.
        return region.hashCode()*31 + regionTop.hashCode();
    }
}
