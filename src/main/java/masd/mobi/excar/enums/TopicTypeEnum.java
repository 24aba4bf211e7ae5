package masd.mobi.excar.enums;

public enum TopicTypeEnum {
    ARTICLE,
    VIDEO,
    DONOR,
    EXPERTS,
    EVALUATION,
    AGENCY,
    AFFILIATE
}
