/*
 * Event object wrapping one MakeSizeInfo, exposed as a final field and through getInfo.
 */
package unnamed;

import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;

public class MakeSizeAutoEvent {

    public final MakeSizeInfo info;

    public MakeSizeAutoEvent(MakeSizeInfo info) {
        this.info = info;
    }

    public MakeSizeInfo getInfo() {
        return info;
    }
}
