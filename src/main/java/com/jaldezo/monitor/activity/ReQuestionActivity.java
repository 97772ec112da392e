/*
 * Lets a user replace their security question and answer. The launching intent supplies the
 * account name and its password. On commit, the current password typed is compared locally with
 * that saved one, and the question and answer must be non-empty; only then does updateQuestion
 * send the change on a worker thread. The server's result code picks a message from the
 * edit_security array, and a result of 1 closes the screen.
 */
package com.jaldezo.monitor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;

public class ReQuestionActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_requestion_pwd,et_requestion_question,et_requestion_answer;
    private ImageButton btn_title_left;
    private Button bt_requestion_commit;
    private TextView tv_top_title;
    private String username,userpwd;
    private String nowpwd;
    private String question;
    private String answer;

    private Thread updateQuestionThread = null;
    private int getUpdateQuestionResult = -1; // set by the update thread
    /**
     * Created on the main thread together with the activity, so runnables posted to it from the
     * worker run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.requestion);

        // getExtras returns null when the intent has no extras, so this screen must be started
        // with savedName and savedPwd set.
        Bundle data=getIntent().getExtras();
        username=data.getString("savedName");
        userpwd=data.getString("savedPwd");
        
        et_requestion_pwd = (EditText) findViewById(R.id.et_requestion_pwd);
        et_requestion_question=(EditText)findViewById(R.id.et_requestion_question);
        et_requestion_answer=(EditText)findViewById(R.id.et_requestion_answer);
        bt_requestion_commit=(Button)findViewById(R.id.bt_requestion_commit);
        
        tv_top_title=(TextView)findViewById(R.id.textview_title);
        tv_top_title.setText(getString(R.string.NewReQuestion));
        btn_title_left=(ImageButton)findViewById(R.id.button_back);
        
        btn_title_left.setOnClickListener(this);
        bt_requestion_commit.setOnClickListener(this);
    }

   

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.bt_requestion_commit:
                nowpwd=et_requestion_pwd.getText().toString();
                question=et_requestion_question.getText().toString();
                answer=et_requestion_answer.getText().toString();
                
            // Checks run in order and only the first failure shows a toast; the password
            // comparison is exact, with no trimming.
            if(nowpwd.equals("")||nowpwd==null){
                ToastUtil.showToast(getApplicationContext(), getString(R.string.NewRestQuestionCurrentpwd));
                }else if(!nowpwd.equals(userpwd)){
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.NewRestQuestionCurrentpwdIswrong));
                }else if (question.equals("")||question==null) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.NewReQuestionCustomisempty));
                }else if (answer.equals("")||answer==null) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.NewReQuestionCustomAnswerisempty));
                }else{
                    updateQuestion();
                }
                break;
            default:

                break;
        }
    }

   

   


	/**
	 * Starts at most one update thread; a second commit while it is alive does nothing and shows
	 * no toast.
	 */
	private void updateQuestion() {
		if (updateQuestionThread == null || !updateQuestionThread.isAlive()) {
            LogUtil.v(MonitorApp.tag, "begin to updateQuestion");
            updateQuestionThread = new Thread(new Runnable() {
                public void run() {
                	new StringBuilder();
                     // Blocking protocol call, kept off the UI thread; the runnable posted below
                     // reads its code back from the field.
                     getUpdateQuestionResult = ProtocolInteractive.getInstance().editSecurityQuestion(username, nowpwd,question,answer);
                    mHandler.post(new Runnable() {
                        public void run() {
                            // -1 maps to entry 0 of edit_security; other codes index the array
                            // directly, so each must fall within it.
                            if (getUpdateQuestionResult == -1) {
                                getUpdateQuestionResult = 0;
                            }
                            String msg = getResources().getStringArray(R.array.edit_security)[getUpdateQuestionResult];
                            LogUtil.v(MonitorApp.tag, "msg=" + msg);
                            ToastUtil.showToast(getApplicationContext(), msg);
                            // Only result 1 closes the screen; after any other outcome the user
                            // stays here and can try again.
                            if (getUpdateQuestionResult == 1) {
                                finish();
                            }
                        }
                    });
                }
            });
            updateQuestionThread.start();
        }
	}
}
