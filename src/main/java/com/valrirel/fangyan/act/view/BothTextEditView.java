/*
 * Builds a horizontal row of up to three children, in the order left label, edit field and right
 * label, from the BothTextEditView styled attributes. Labels are added only when their text is
 * non-blank, and the edit field only when bte_isEdit is true. bte_editWeight picks the one child
 * that fills the remaining width. In integer or decimal mode, a TextWatcher undoes the last typed
 * character when it breaks the format. Decimal mode also adds an InputFilter and a decimal
 * keyboard. The public setters act only on the children that were created and do nothing for
 * absent ones.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class BothTextEditView extends LinearLayout{


    private EditText editView;

	private TextView rightTextView;

	private TextView leftTextView;
	
	private final int WEIGHT_LEFT = 0;
	
	private final int WEIGHT_CENTER = 1;
	
	private final int WEIGHT_RIGHT = 2;
	
	private final int INPUT_TYPE_INT = 0;
	
	private final int INPUT_TYPE_FLOAT = 1;
	
	/**
	 * Read from bte_inputType with a default of 2, which matches neither INPUT_TYPE_INT nor
	 * INPUT_TYPE_FLOAT, so by default the watcher's switch does nothing.
	 */
	private int mInputType;
	
    public BothTextEditView(Context context) {
        super(context);
        init(context, null);
    }

    public BothTextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public BothTextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }


    private void init(Context context, AttributeSet attrs) {

    	// With null attrs, as in the one-argument constructor, every read falls back to its
    	// default. The array must stay open until every attribute is read and is recycled at the
    	// end of init.
    	TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BothTextEditView);
        
        int fontColor = ta.getColor(R.styleable.BothTextEditView_bte_fontColor, 0xffff0000);
        float fontSize=(float)ta.getDimensionPixelOffset(R.styleable.BothTextEditView_bte_fontSize, 10);
        int editWeight = ta.getInt(R.styleable.BothTextEditView_bte_editWeight, WEIGHT_CENTER);
        
        boolean isEdit = ta.getBoolean(R.styleable.BothTextEditView_bte_isEdit, false);
        
        Log.i("BothTextEditText", "getDimensionPixelOffset:"+fontSize+","+ta.getDimension(R.styleable.BothTextEditView_bte_fontSize, 10)+","+ta.getDimensionPixelSize(R.styleable.BothTextEditView_bte_fontSize, 10));
        
        String leftText = ta.getString(R.styleable.BothTextEditView_bte_leftText);
        int leftColor = ta.getColor(R.styleable.BothTextEditView_bte_leftColor, 0xffffffff);
        if(leftText!=null&&leftText.trim().length()>0){
        	leftTextView = new TextView(getContext());
        	leftTextView.setText(leftText);
            // setTextSize takes sp, so the pixel size is converted first.
            leftTextView.setTextSize(px2sp(getContext(),fontSize));
            // The default 0xffffffff equals -1 as an int, so an unset bte_leftColor falls back to
            // fontColor.
            if(leftColor == -1){
            	leftTextView.setTextColor(fontColor);
            }else{
            	leftTextView.setTextColor(leftColor);
            }
            
            leftTextView.setGravity(Gravity.CENTER);
        	// The weighted child gets width 0 and weight 1, so it takes all width the other,
        	// wrap-content children leave.
        	if(editWeight == WEIGHT_LEFT){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        		lp.weight = 1;
        		addView(leftTextView, lp);
        	}else{
        		addView(leftTextView);
        	}
        }
        

        if(isEdit){
	        String hint = ta.getString(R.styleable.BothTextEditView_bte_hint);
	        mInputType = ta.getInt(R.styleable.BothTextEditView_bte_inputType, 2);
	        int hightlightColor = ta.getColor(R.styleable.BothTextEditView_bte_hintColor, Color.GRAY);
	        // The -1 default comes back unchanged when bte_editFontSize is unset, which selects
	        // the shared fontSize below.
	        float editFontSize = (float)ta.getDimensionPixelOffset(R.styleable.BothTextEditView_bte_editFontSize, -1);
	        editView = new EditText(getContext());
	        editView.setHighlightColor(hightlightColor);
	        if(editFontSize!=-1){
	        	editView.setTextSize(px2sp(context, editFontSize));
	        }else{
	        	editView.setTextSize(px2sp(context, fontSize));
	        }
	        
	        editView.setHint(hint);
	        editView.setPadding(20, 0, 0, 0);
	        //设置下划线透明
	        editView.setBackground(null);
	        editView.setSingleLine(true);
	        editView.setGravity(Gravity.CENTER_VERTICAL);
	        editView.addTextChangedListener(new TextWatcher() {
	        	// State kept across calls. pointIndex is -2 when the text has no point.
	        	// firstFloatDigital is recorded only when the text is a single character.
	        	byte firstFloatDigital = -1;
	        	byte secondFloatDigital = -1;
	        	byte pointIndex = -2;
	        	boolean hasOnePoint = false;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each s.delete below edits the Editable and fires this watcher again on the
					// shortened text.
					switch(mInputType){
					case INPUT_TYPE_INT:
						String money = s.toString();

						try{

							// Parses the whole text. A value of zero, such as "0", loses its last
							// character. Text that fails to parse, such as a non-digit or a value
							// beyond int range, also loses its last character. Empty text throws
							// too, but is left alone by the length check.
							if(Integer.parseInt(money)==0){
								s.delete(money.length() -1 , money.length());
							}
						}catch(Exception e){
							e.printStackTrace();
							if(money!=null && money.trim().length()>0){
								s.delete(money.length() -1 , money.length());
							}
						}
						
						break;
					case INPUT_TYPE_FLOAT:
						String value = s.toString();
						if(value==null||value.toString().length()==0){
						}else{
							int length=value.length();
							// A single character must parse as a byte digit, for example "7" sets
							// firstFloatDigital to 7. Otherwise it is removed.
							if(length==1){
								try{
									firstFloatDigital = Byte.parseByte(value);
								}catch(Exception e){
									s.delete(value.length() -1 , value.length());
								}
								break;
							}else{
								String lastText = value.substring(length-1);
								if(value.contains(".")){
									pointIndex = (byte)value.indexOf(".");
								}
								if(lastText.equals(".")){
									
									// A second point makes indexOf and lastIndexOf differ, so the
									// newly typed point is deleted.
									hasOnePoint = value.indexOf(".") == value.lastIndexOf(".") ? true : false;
									if(pointIndex == -2){
										pointIndex = (byte)(length - 1);
									}else if(!hasOnePoint){
										s.delete(value.length() -1 , value.length());
									}
									
								}else if(length-1 == pointIndex+2){
									try{
										byte lastDigital = Byte.parseByte(lastText);
										//如果为0，去掉最后一位
										if(lastDigital==0){
											s.delete(value.length() - 1, value.length());
										}
									}catch(Exception e){
										s.delete(value.length() - 1, value.length());
									}
								}else if(pointIndex != -2 && length-1 > pointIndex+2 ){
									s.delete(value.length() - 1, value.length());
								}else{
									// The remaining cases must be digits. A first digit of 0
									// followed by another digit is undone, so "05" becomes "0".
									try{
										Byte.parseByte(lastText);
										if(firstFloatDigital==0&&length==2){
											s.delete(value.length() - 1, value.length());
										}
									}catch(Exception e){
										s.delete(value.length() - 1, value.length());
									}
								}
							}
							// Resetting here after a point is deleted lets a new point be typed
							// later.
							if(!value.contains(".")){
								pointIndex = -2;
							}
						}
						break;
					}
					
				}
			});
	        if(editWeight == WEIGHT_CENTER){
	        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        		lp.weight=1;
        		addView(editView, lp);
        	}else{
        		addView(editView);
        	}
	        
	        // Decimal mode gets its keyboard and filter after the view is added. setInputType
	        // later refuses to change this keyboard.
	        if(mInputType==INPUT_TYPE_FLOAT){
	        	editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	        	setFloatFilters();
	        }
        }
        
        String rightText = ta.getString(R.styleable.BothTextEditView_bte_rightText);
        int rightColor = ta.getColor(R.styleable.BothTextEditView_bte_rightColor, 0xffffffff);
        if(rightText!=null&&rightText.trim().length()>0){
        	rightTextView = new TextView(getContext());
        	rightTextView.setText(rightText);
        	rightTextView.setTextSize(px2sp(getContext(),fontSize));
            if(rightColor == -1){
            	rightTextView.setTextColor(fontColor);
            }else{
            	rightTextView.setTextColor(rightColor);
            }
            
            rightTextView.setGravity(Gravity.CENTER);
        	if(editWeight == WEIGHT_RIGHT){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        		lp.weight=1;
        		addView(rightTextView, lp);
        	}else{
        		addView(rightTextView);
        	}
        }

        ta.recycle();
    }
    
    private void addTextView(String text){
    	
    }
    
    private int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest sp. For example, 30 px at scaledDensity 3.0 gives 30 / 3 + 0.5 =
        // 10.5, which becomes 10.
        return (int) (pxValue / fontScale + 0.5f);
    }
    
    private int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (pxValue * 160 / scale);
    }
    
    /**
     * Precondition: the edit field exists, which needs bte_isEdit set to true.
     */
    public void initEditText(){
    	editView.setText("");
    }
    
    /**
     * Returns null when no edit field was created.
     */
    public String getEditText(){
    	if(editView==null){
    		return null;
    	}
    	return editView.getText().toString();
    }    
    
    public void setHintText(String text){
    	if(editView!=null){
    		editView.setHint(text);
    	}
    	
    }
    
    public void setLeftText(String text){
    	if(leftTextView!=null){
    		leftTextView.setText(text);
    	}
    	
    }
    
    public void setRightText(String text){
    	if(rightTextView!=null){
    		rightTextView.setText(text);
    	}
    	
    }
    
    /**
     * Ignored in decimal mode so the numeric decimal keyboard stays.
     */
    public void setInputType(int type){
    	if(editView != null && mInputType != INPUT_TYPE_FLOAT){
    		editView.setInputType(type);
    	}
    }
    
    public void setDigitalChar(String text){
    	if(editView!=null){
    		editView.setKeyListener(DigitsKeyListener.getInstance(text));
    	}
    }
    
    /**
     * Adds the watcher next to the internal formatting watcher, which stays attached.
     */
    public void setTextWathcer(TextWatcher watcher){
    	if(editView!=null&& watcher!=null){
    		editView.addTextChangedListener(watcher);
    	}
    	
    }

    private void setFloatFilters(){
    	InputFilter[] filters = new InputFilter[] { new InputFilter() {

    	    @Override
    	    public CharSequence filter(CharSequence source, int start, int end,
    	            Spanned dest, int dstart, int dend) {
    	        String out = null;
    	        // A point typed into an empty field is replaced by "0.".
    	        if(source.equals(".")&&dest.toString().length()==0){
    	        	out = "0.";
    	        }else{
    	        	if(dest.toString().contains(".")){
    	        		int pointIndex = dest.toString().indexOf(".");
    	        		// Once dest holds a point followed by two characters, for example "3.25",
    	        		// the substring from the point has length 3. Returning "" then rejects the
    	        		// inserted text. Returning null accepts the source unchanged.
    	        		if(dest.toString().substring(pointIndex).length() == 3){
    	        			out = "";
    	        		}
    	        	}
    	        }
    	        return out;
    	    }
    	} };
    	editView.setFilters(filters);
    }
}
