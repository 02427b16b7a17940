/*
 * Shows the step layout for parent base information and makes the activity the click listener for
 * the relationship label and the next button; onClick separates the two by view ID and runs
 * nothing for either.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zj.wisdomcampus.R;

public class ParentBaseInfoStepActivity extends BaseInfoActivity implements View.OnClickListener {

    private TextView choose_role;
    private ListView class_list_view;
    private  Button nextStep;
    private String Identity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses activity_parent_step_base_info, a different layout from ParentBaseInfoActivity's.
        setContentView(R.layout.activity_parent_step_base_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        choose_role = (TextView) findViewById(R.id.choose_role);
        // class_list_view is found but given no adapter or listener here.
        nextStep = (Button) findViewById(R.id.next_step);
        class_list_view= (ListView) findViewById(R.id.class_list_view);

        nextStep.setOnClickListener(this);
        choose_role.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_role://选择关系

                break;
            case R.id.next_step://下一步

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
