/*
 * Event object carrying one MakeBgColorInfo, exposed as a final field and through getInfo.
 */
package unnamed;

import com.melvivo.cn.zhengjianzhao.domain.MakeBgColorInfo;

public class MakeBgColorEvent {

    public final MakeBgColorInfo info;

    public MakeBgColorEvent(MakeBgColorInfo info) {
        this.info = info;
    }

    public MakeBgColorInfo getInfo() {
        return info;
    }
}
