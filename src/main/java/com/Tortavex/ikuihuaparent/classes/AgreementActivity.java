/*
 * Shows the agreement layout. Its only logic wires the title bar's back area to the normal back
 * behaviour, which closes the screen.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

/**
 * 使用协议（关于、注册、忘记密码页的"服务协议"链接），文字在布局里。
 */
public class AgreementActivity extends UMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
