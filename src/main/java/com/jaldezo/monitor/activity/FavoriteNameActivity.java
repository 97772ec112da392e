/*
 * Shows an editable name, prefilled from the "name" extra, and returns the edited text to the
 * caller as an activity result.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.SystemStatusBarManager;

public class FavoriteNameActivity extends BaseActivity {

	private Button commit, cancel;
	EditText editText;
	boolean goToMain = false;
	private String favoriteName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is called outside the try block, so the launching intent must carry extras
		// or onCreate fails.
		favoriteName = getIntent().getExtras().getString("name");
		SystemStatusBarManager.setTranslucentStatus(this,true);
		try {
			this.setContentView(R.layout.favorite_prompt_layout);
			
			commit = (Button)findViewById(R.id.commit);
			cancel = (Button)findViewById(R.id.cancel); 
			editText = (EditText)findViewById(R.id.favorite_name);
			editText.setText(favoriteName);
			
			commit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String name = editText.getText().toString();
					// An empty entry keeps the screen open and shows a toast; a non-empty one is
					// returned under "name" with RESULT_OK.
					if(name == null || name.length() == 0){
						Toast.makeText(FavoriteNameActivity.this, getString(R.string.kUserIsNull), Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent();
						intent.putExtra("name", name);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finishing without setResult gives the caller RESULT_CANCELED.
					finish();
				}
			});
		} catch (Exception e) {
			Log.d("first", "exception = " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	protected void onPause() {
		super.onPause();
	};

}
