/*
 * Builds its list view in code with no layout file, fills it from the intent extra, and on a tap
 * returns the chosen name and closes.
 */
package cn.com.elnetor.app.itasktour.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群聊里输入“@”后选择要提醒的人：列出 "bundle_tribe_string"（以逗号分隔的成员名）里的成员，
 * 点一个成员把名字作为 "bundle.at.message.result" 返回。
 */
public class AtMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择提醒的人");
        String tribeString = getIntent().getStringExtra("bundle_tribe_string");
        List<String> members = new ArrayList<>();
        if (!TextUtils.isEmpty(tribeString)) {
            // split drops trailing empty pieces but keeps inner ones and does not trim: "a, b,,"
            // gives "a" and " b".
            members.addAll(Arrays.asList(tribeString.split(",")));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // position indexes the same members list the adapter shows, so the two stay aligned;
            // leaving without a tap keeps the default canceled result with no data.
            data.putExtra("bundle.at.message.result", members.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(listView);
    }
}
