package masd.mobi.excar.models;

/**
 * A chosen range in a search filter: the labels shown, the picker or seek bar positions and the
 * numeric bounds sent to the server (null means open).
 */
public class Range {
    // Properties
    private String from;
    private String to;
    private int indexFrom;
    private int indexTo;
    private Double valueFrom;
    private Double valueTo;

    // Constructor
    public Range(String from, String to) {
        this.from = from;
        this.to = to;
    }

    // METHODs
    /**
     * "from - to", or just one label when both ends read the same.
     */
    public String getName() {
        if (from != null && from.equals(to)) {
            return from;
        }
        return from + " - " + to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getIndexFrom() {
        return indexFrom;
    }

    public void setIndexFrom(int indexFrom) {
        this.indexFrom = indexFrom;
    }

    public int getIndexTo() {
        return indexTo;
    }

    public void setIndexTo(int indexTo) {
        this.indexTo = indexTo;
    }

    public Double getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(Double valueFrom) {
        this.valueFrom = valueFrom;
    }

    public Double getValueTo() {
        return valueTo;
    }

    public void setValueTo(Double valueTo) {
        this.valueTo = valueTo;
    }
    // END METHODs
}
