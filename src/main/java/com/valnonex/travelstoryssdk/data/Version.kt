package com.valnonex.travelstoryssdk.data

/**
 * equals and hashCode use only fields, so "1.0" and "1.0.0" are unequal although compareTo returns
 * 0.
 */
data class Version(val fields: String): Comparable<Version>{
    var major = 1
    var minor = 0
    var build = 0

    init {
        val versions = fields.split(".")
        // Non-numeric parts fall back to defaults, e.g. "3.b.7" gives 3.0.7.
        if(versions.isNotEmpty() ) major = versions[0].toIntOrNull() ?: 1
        if(versions.size > 1) minor = versions[1].toIntOrNull() ?: 0
        if(versions.size > 2) build = versions[2].toIntOrNull() ?: 0
    }

    override fun toString(): String {
        return "$major.$minor.$build"
    }

    override fun compareTo(other: Version): Int {
        // Return 0, +-1, +-2, or +-3 to specify exactly what is different:
        //      3 => this major is higher,   -3 => this major is lower
        //      2 => this minor is higher,   -2 => this minor is lower
        //      1 => this build is higher,   -1 => this build is lower
        //      0 => all are the same
        if(major > other.major) return 3
        if(major < other.major) return -3
        if(minor > other.minor) return 2
        if(minor < other.minor) return -2
        if(build > other.build) return 1
        if(build < other.build) return -1
        return 0
    }
}
