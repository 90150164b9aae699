/*
 * Shows the title and full content of the ZhidaoEntity passed in its intent.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.data.ZhidaoListEntity;

public class DogZhidaoDetailActivity extends BaseActivity {
    ZhidaoListEntity.ZhidaoEntity mEntity;
    public static final String PARAM_ENTITY = "PARAM_ENTITY";

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_zhidao_detail);

        // The activity must be started with PARAM_ENTITY holding a ZhidaoEntity, as both list
        // screens do; the title and content are read from it directly below.
        mEntity = (ZhidaoListEntity.ZhidaoEntity) getIntent().getSerializableExtra(PARAM_ENTITY);

        TextView title = (TextView) findViewById(R.id.title_sub);
        TextView content = (TextView) findViewById(R.id.content);
        title.setText(mEntity.title);
        content.setText(mEntity.content);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
