/*
 * Lists the files whose paths arrive in the starting intent's "recent_files" string-array extra.
 * Paths that still exist are kept, sorted with ModifyTimeComparator and handed to a
 * FileListAdapter. Tapping a directory points the adapter and the header at it. Tapping a file
 * launches a viewer chosen by MIME type, falling back to FileUtil.openAs. Analytics resume and
 * pause calls bracket the visible lifetime.
 */
package cn.talrimex.DoveTransfer;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrimex.DoveTransfer.comparator.ModifyTimeComparator;
import cn.talrimex.DoveTransfer.mime.MimeInfo;
import cn.talrimex.DoveTransfer.mime.MimeMapping;
import cn.talrimex.DoveTransfer.util.FileUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentUploadActivity extends ListActivity {
	
    private FileListAdapter adapter;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        //设置顶部标题:
        
        ((TextView)findViewById(R.id.tv_current_dir)).setText("最近上传的文件");

        //获取recent_files
        Intent intent = getIntent();
        // The starting intent must supply this extra; paths stay in the order given until the sort
        // below.
        String []recentFiles = intent.getStringArrayExtra("recent_files");
        List<File> rfiles = new ArrayList<File>();
        //查看有那些是符合要求的!
        for(String filePath:recentFiles){
        	File f = new File(filePath);
        	// Files deleted since upload are dropped, so the list can be shorter than the extra.
        	if (f.exists()) {
        		rfiles.add(f) ;
        	}
        }
        // 按修改时间排列
        Collections.sort(rfiles, new ModifyTimeComparator());
        //适配器
        adapter = new FileListAdapter(this);
        adapter.setShowingFiles(rfiles);
        setListAdapter(adapter);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Positions at or beyond the number of showing files get no action.
    	if (position < adapter.getShowingFiles().size()) {
			// 点击了文件夹或文件图标
    		File clickedFile = adapter.getShowingFiles().get(position);

			if (clickedFile.isDirectory()) {
				TextView currentDirTv = (TextView) findViewById(R.id.tv_current_dir);
				// The header shows the directory's absolute path before the adapter switches to it
				// and the content is refreshed.
				currentDirTv.setText(clickedFile.getAbsolutePath());
				adapter.setCurrentDir(clickedFile);
				onContentChanged();	
			}
			else {
				//Intent 方式调起.
    			MimeInfo mi = MimeMapping.getMimeInfo(clickedFile.getName());
    			// A null result means the name has no known MIME mapping, and such files go to
    			// FileUtil.openAs instead of an ACTION_VIEW intent.
    			if (mi != null) {
    				Intent i = new Intent(Intent.ACTION_VIEW);
    				Uri u = Uri.fromFile(clickedFile);
    				i.setDataAndType(u, mi.contentType);
    				try {					
    					startActivity(i);
    				} catch (ActivityNotFoundException e) {
    					String message = "没有找到可以打开" + MimeMapping.getExt(clickedFile.getName())
    					+ "文件的软件!";
    					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();				
    				}				
    			}
    			else 
    				FileUtil.openAs(clickedFile, this);				    				
			}
		}
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
