// Stand-in for SmartLocation's LocationAccuracy: picks which LocationManager provider is asked first.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    LOWEST, LOW, MEDIUM, HIGH
}
