package com.norsaro.lightup.main.menu.broadcast;

public enum BroadcastMenu {

    GALLERY,            //사진 첨부
    KEYWORD,            //키워드 버튼
    TWITTER,            //트위터 버튼
    FACEBOOK;           //페이스북 버튼

    /**
     * Looks an entry up by ordinal, so reordering the constants changes what each index means; an
     * out-of-range index throws.
     */
    public static BroadcastMenu valueOf(int index)
    {
        return BroadcastMenu.values()[index];
    }
}
