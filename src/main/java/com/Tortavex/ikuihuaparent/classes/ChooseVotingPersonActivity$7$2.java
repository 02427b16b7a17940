package com.Tortavex.ikuihuaparent.classes;

import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures the generic type List<ParentVO> so Gson can deserialize parent arrays.
 */
class ChooseVotingPersonActivity$7$2 extends TypeToken<List<ParentVO>> {
    final ChooseVotingPersonActivity$7 this$1;

    ChooseVotingPersonActivity$7$2(ChooseVotingPersonActivity$7 outer) {
        this.this$1 = outer;
    }
}
