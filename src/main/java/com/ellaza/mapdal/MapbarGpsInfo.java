/*
 * Holds one GPS reading in public mutable fields. The two private constructors fill it through the
 * matching set overload, and the longer one also builds a DateTime from six short values. toString
 * prints every field except dateTime.
 */
package com.ellaza.mapdal;

public final class MapbarGpsInfo {
        public boolean valid = false;
        public int longitude = 0;
        public int latitude = 0;
        public int altitude = 0;
        public int hop = 0;
        public int ori = 0;
        public int speed = 0;
        /**
         * Stays null unless the constructor with date and time arguments was used.
         */
        public DateTime dateTime = null;

        public MapbarGpsInfo() {
            
        }
        
        @SuppressWarnings("unused")
		private MapbarGpsInfo(boolean valid, int longitude, int latitude, 
                int altitude, int hop, int ori, int speed) {
            set(valid, longitude, latitude, altitude, hop, ori, speed);
        }
        
        @SuppressWarnings("unused")
		private MapbarGpsInfo(boolean valid, int longitude, int latitude, 
                int altitude, int hop, int ori, int speed, 
                short hours, short minutes, short seconds,
                short year, short month,short day) {
            set(valid, longitude, latitude, altitude, hop, ori, speed, 
                hours, minutes, seconds, year, month, day);
        }
        
        /**
         * Assigns the seven basic fields and leaves dateTime as it is.
         */
        private void set(boolean valid, int longitude, int latitude, 
                int altitude, int hop, int ori, int speed) {
            this.valid = valid;
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.hop = hop;
            this.ori = ori;
            this.speed = speed;
        }
        
        private void set(boolean valid, int longitude, int latitude, 
                int altitude, int hop, int ori, int speed, 
                short hours, short minutes, short seconds,
                short year, short month,short day) {
            this.valid = valid;
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.hop = hop;
            this.ori = ori;
            this.speed = speed;
            // DateTime takes its arguments in the order hours, minutes, seconds, year, month, day,
            // which differs from the date-first order one might expect.
            dateTime = new DateTime(hours, minutes, seconds, year, month, day);
        }

    /**
     * dateTime is left out, so two readings that differ only in time print the same text.
     */
    @Override
    public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MapbarGpsInfo [valid=");
		builder.append(valid);
		builder.append(", longitude=");
		builder.append(longitude);
		builder.append(", latitude=");
		builder.append(latitude);
		builder.append(", altitude=");
		builder.append(altitude);
		builder.append(", hop=");
		builder.append(hop);
		builder.append(", ori=");
		builder.append(ori);
		builder.append(", speed=");
		builder.append(speed);
		builder.append("]");
		return builder.toString();
	}
        
        
    }
