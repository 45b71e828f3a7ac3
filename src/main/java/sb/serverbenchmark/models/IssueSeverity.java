package sb.serverbenchmark.models;

/**
 * How serious a detected issue is.
 */
public enum IssueSeverity {
    CRITICAL, HIGH, MEDIUM, LOW
}
