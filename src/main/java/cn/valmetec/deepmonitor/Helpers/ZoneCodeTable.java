package cn.valmetec.deepmonitor.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 机具类型与作业类型对照表：tool type (the part of the tool model before '-', e.g. 1S of 1S-000)
 * -> work type code as WorkRecord.getJobTypeName reads it.
 */
public class ZoneCodeTable {

    public static class ZoneCode {
        private final String toolType;
        private final int areaType;

        public ZoneCode(String toolType, int areaType) {
            this.toolType = toolType;
            this.areaType = areaType;
        }

        public String getToolType() {
            return toolType;
        }

        public int getAreaType() {
            return areaType;
        }
    }

    public static final List<ZoneCode> entries = new ArrayList<>();

    static {
        entries.add(new ZoneCode("1S", 1));   // 深松作业
        entries.add(new ZoneCode("4L", 2));   // 收获作业
        entries.add(new ZoneCode("3W", 3));   // 喷药作业
        entries.add(new ZoneCode("2Z", 4));   // 插秧作业
        entries.add(new ZoneCode("1L", 5));   // 翻地作业
        entries.add(new ZoneCode("1JH", 6));  // 秸秆还田
        entries.add(new ZoneCode("1PJ", 7));  // 平地作业
        entries.add(new ZoneCode("1G", 8));   // 旋耕作业
        entries.add(new ZoneCode("2B", 9));   // 播种作业
    }
}
