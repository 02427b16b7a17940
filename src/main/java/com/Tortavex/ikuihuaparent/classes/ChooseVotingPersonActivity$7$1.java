package com.Tortavex.ikuihuaparent.classes;

import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures the generic type List<TeacherVO> so Gson can deserialize teacher arrays.
 */
class ChooseVotingPersonActivity$7$1 extends TypeToken<List<TeacherVO>> {
    final ChooseVotingPersonActivity$7 this$1;

    ChooseVotingPersonActivity$7$1(ChooseVotingPersonActivity$7 outer) {
        this.this$1 = outer;
    }
}
