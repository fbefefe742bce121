/*
 * Fills a RecyclerView with the user's favourite entries, one row per FavouriteData. Each row is
 * drawn from two local databases: VideoDataDB gives the thumbnail, duration and difficulty, and
 * VideoNameDB gives the title in BaseApplication.language. setDatas hands in the list, sorts it
 * and refreshes the view. onBindViewHolder then draws each row and routes remove and start clicks
 * to the listeners set by the owner. When Global.IsTOP or Global.IsOTT is set, rows also get
 * key-focus wiring, and row 0 links upward to the back and sort buttons passed through
 * setFavoriteBackButtonId.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.TimeUtils;

class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.MyViewHolder> {
  private LayoutInflater mInflater;
  private Context mContext;
  private ArrayList<FavouriteData> favouriteData;
  private OnRemoveClickListener onRemoveListener;
  private OnStartClickListener onStartListener;
  private OnFocusPositionListener mOnFocusPositionListener;
  private VideoDataDB videoDataDB;
  private VideoNameDB db;
  /**
   * Shared with the view holder constructor. It is reset by setDatas so that, on IsTOP devices,
   * only the first holder created after new data takes focus.
   */
  private boolean firstFocus = true;
  private String path;
  /**
   * The list size at the last setDatas call. onBindViewHolder uses it to offset view ids so the
   * three focusable views in each row get distinct ids.
   */
  private int maxSize = 0;
  private ImageView ivFavoriteActivityBackButton;
  private ImageView ivFavoriteActivitySortButton;

  public void setOnFocusPositionListener(OnFocusPositionListener onFocusPositionListener) {
    mOnFocusPositionListener = onFocusPositionListener;
  }

  interface OnRemoveClickListener {
    void onRemoveClick(int videoCode);
  }

  void setOnRemoveListener(OnRemoveClickListener onRemoveListener) {
    this.onRemoveListener = onRemoveListener;
  }

  interface OnStartClickListener {
    void onStartClick(int position);
  }

  void setOnStartListener(OnStartClickListener onStartListener) {
    this.onStartListener = onStartListener;
  }

  FavoriteAdapter(Context mContext) {
    mInflater = LayoutInflater.from(mContext);
    videoDataDB = new VideoDataDB(mContext);
    db = new VideoNameDB(mContext);
    this.mContext = mContext;
    // The app's private files directory. Thumbnails that are not bundled resources are read from
    // here.
    path = String.valueOf(mContext.getFilesDir().getAbsolutePath());
  }

  //添加数据
  void setDatas(ArrayList<FavouriteData> favouriteData, Boolean isASC) {
    // The caller's list itself is kept, so the in-place sort below also reorders the caller's
    // list.
    this.favouriteData = favouriteData;
    maxSize = favouriteData.size();
    firstFocus = true;
    // Sorting also calls notifyDataSetChanged, so one setDatas call sorts and redraws.
    sortData(isASC);
  }

  FavouriteData getData(int position) {
    // A position at or past the end returns null instead of throwing.
    if (position >= favouriteData.size()) {
      return null;
    } else {
      return favouriteData.get(position);
    }
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // 实例化展示的view
    View view = mInflater.inflate(R.layout.item_favorite, parent, false);
    // 实例化viewholder
    return new MyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    final FavouriteData data = favouriteData.get(position);
    // The ids are arranged so the rows don't clash. For example, with maxSize 5 at position 2, the
    // container gets 2, start gets 7 and remove gets 12. The focus links below rely on these ids.
    holder.favorite_ll.setId(position);
    holder.startTv.setId(maxSize + position);
    holder.removeTv.setId((2 * maxSize) + position);

    VideoData videoData = videoDataDB.getData(data.getVideoCode());

    // Thumbnail names in this list are bundled mipmap resources. Any other name is treated as a
    // file in the private files directory.
    List<String> pictures = Arrays.asList("picture_100", "picture_101", "picture_204", "picture_302", "picture_400");

    // A favourite whose video record is gone still shows a row, with placeholder name, calories
    // and duration. Start is hidden, so only remove stays usable.
    if (videoData == null) {
      holder.timeTv.setText("NO." + (position + 1) + "\n" + data.getAddTime());
      holder.videoNameTv.setText("歌曲已下架");
      holder.calTv.setText("Cal:" + 0);
      holder.durationTv.setText("00:00");
      holder.startTv.setVisibility(View.GONE);
      holder.removeTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onRemoveListener != null) {
            onRemoveListener.onRemoveClick(data.getVideoCode());
          }
        }
      });
    } else {
      String videoThumbnail = videoData.getPicturePath();
      Log.d("ErrorText", "" + videoThumbnail);
      if (pictures.contains(videoThumbnail)) {
        int id = mContext.getResources().getIdentifier(videoThumbnail, "mipmap",
                mContext.getPackageName());
        holder.imageIv.setImageResource(id);
      } else {
        // decodeFile returns null when the file is missing or cannot be decoded, and
        // setImageBitmap(null) then leaves the image view empty.
        Bitmap bmp = BitmapFactory.decodeFile(path + "/" + videoThumbnail);
        holder.imageIv.setImageBitmap(bmp);
      }
      holder.timeTv.setText("NO." + (position + 1) + "\n" + data.getAddTime());
      int videoCode = data.getVideoCode();
      String lang = BaseApplication.language;
      String videoName = db.getVideoName(videoCode, lang).getName();
      holder.videoNameTv.setText(videoName);
      holder.calTv.setText("Cal:" + data.getCalories());
      String duration = TimeUtils.duration2String(videoData.getVideoTime());
      holder.durationTv.setText(duration);

      // set rating
      int rating = videoData.getDifficulty();
      setRating(rating, holder.rating1Iv, holder.rating2Iv
              , holder.rating3Iv, holder.rating4Iv, holder.rating5Iv);
      holder.removeTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onRemoveListener != null) {
            onRemoveListener.onRemoveClick(data.getVideoCode());
          }
        }
      });
      holder.startTv.setVisibility(View.VISIBLE);
      holder.startTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onStartListener != null) {
            // Looks up the holder's current position at click time, so the start action follows
            // the row even after it has moved without being rebound.
            onStartListener.onStartClick(holder.getAdapterPosition());
          }
        }
      });

      // Focus wiring is applied only on these device types. On other devices the holder
      // constructor has already made the row's views unfocusable.
      if (Global.IsTOP || Global.IsOTT) {
        // Focus that lands on the row container is passed straight to the start button, so the
        // container itself never holds focus.
        holder.favorite_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              holder.startTv.requestFocus();
            }
          }
        });

        holder.startTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              holder.favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
              holder.favorite_ll.setBackgroundResource(R.color.transparent);
            }
            // Reports the position captured at bind time, not the current adapter position.
            if (mOnFocusPositionListener != null) {
              mOnFocusPositionListener.onFocusToPosition(v, position);
            }
          }
        });

        holder.removeTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              holder.favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
              holder.favorite_ll.setBackgroundResource(R.color.transparent);
            }
            if (mOnFocusPositionListener != null) {
              mOnFocusPositionListener.onFocusToPosition(v, position);
            }
          }
        });

        //關閉按鈕的左邊為立即播放，立即播放的右邊為關閉按鈕。

        holder.removeTv.setNextFocusLeftId(holder.startTv.getId());
        // Left and right on either button both jump to the other button, so the pair toggles in
        // both directions.
        holder.removeTv.setNextFocusRightId(holder.startTv.getId());
        holder.startTv.setNextFocusLeftId(holder.removeTv.getId());
        holder.startTv.setNextFocusRightId(holder.removeTv.getId());

        if (position == 0) {
          holder.startTv.requestFocus();
          // Up from any view in the first row goes to the back button.
          // ivFavoriteActivityBackButton and ivFavoriteActivitySortButton must have been set
          // through setFavoriteBackButtonId before row 0 binds, or these calls dereference null.
          holder.favorite_ll.setNextFocusUpId(ivFavoriteActivityBackButton.getId());
          holder.removeTv.setNextFocusUpId(ivFavoriteActivityBackButton.getId());
          holder.startTv.setNextFocusUpId(ivFavoriteActivityBackButton.getId());

          // Down from either header button lands on the first row's start button.
          ivFavoriteActivityBackButton.setNextFocusDownId(holder.startTv.getId());
          ivFavoriteActivitySortButton.setNextFocusDownId(holder.startTv.getId());

        }
      }
    }
  }

  public void sortData(final Boolean isASC) {
    if (favouriteData != null) {
      Collections.sort(favouriteData, new Comparator<FavouriteData>() {
        public int compare(FavouriteData a, FavouriteData b) {
          // When isASC is true, entries are ordered by favourite code from largest to smallest.
          // When it is false, they go from smallest to largest. A null list is left alone and
          // nothing is refreshed.
          return isASC ? b.getFavouriteCode().
                  compareTo(a.getFavouriteCode()) : a.getFavouriteCode().
                  compareTo(b.getFavouriteCode());
        }
      });
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    // Reports 0 until setDatas has supplied a list.
    return favouriteData == null ? 0 : favouriteData.size();
  }

  /**
   * Being an inner class, the holder reads and clears the adapter's firstFocus field.
   */
  class MyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.type_iv)
    ImageView typeIv;
    @BindView(R.id.image_iv)
    ImageView imageIv;
    @BindView(R.id.video_name_tv)
    TextView videoNameTv;
    @BindView(R.id.cal_tv)
    TextView calTv;
    @BindView(R.id.duration_tv)
    TextView durationTv;
    @BindView(R.id.remove_tv)
    TextView removeTv;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.rating1_iv)
    ImageView rating1Iv;
    @BindView(R.id.rating2_iv)
    ImageView rating2Iv;
    @BindView(R.id.rating3_iv)
    ImageView rating3Iv;
    @BindView(R.id.rating4_iv)
    ImageView rating4Iv;
    @BindView(R.id.rating5_iv)
    ImageView rating5Iv;
    @BindView(R.id.favorite_ll)
    LinearLayout favorite_ll;

    MyViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      // When IsTOP is not set, the buttons and the container are made unfocusable, both for key
      // focus and in touch mode.
      if (!Global.IsTOP) {
        removeTv.setFocusable(false);
        removeTv.setFocusableInTouchMode(false);
        startTv.setFocusable(false);
        startTv.setFocusableInTouchMode(false);
        favorite_ll.setFocusable(false);
        favorite_ll.setFocusableInTouchMode(false);

      } else {
        if (Global.IsTOP) {
          // The first holder created after setDatas takes focus on its start button and shows the
          // highlight. Clearing the flag keeps later holders from stealing focus.
          if (firstFocus) {
            startTv.requestFocus();
            favorite_ll.setBackgroundResource(R.drawable.focused_on_image_view);
            firstFocus = false;
          }
        }
      }
    }
  }

  /**
   * Provides the header buttons that row 0 links its up and down focus moves to in
   * onBindViewHolder.
   */
  public void setFavoriteBackButtonId(ImageView ivFavoriteActivityBackButton, ImageView ivFavoriteActivitySortButton) {
    this.ivFavoriteActivityBackButton = ivFavoriteActivityBackButton;
    this.ivFavoriteActivitySortButton = ivFavoriteActivitySortButton;
  }

  public interface OnFocusPositionListener {
    void onFocusToPosition(View v, int position);
  }

  public void setRating(int rating, ImageView star1, ImageView star2, ImageView star3,
                        ImageView star4, ImageView star5) {
    // The rating is clamped to 0..10. Values of 0 and below show five star_1 images, and values of
    // 10 and above show five star_0 images.
    if (rating < 0) rating = 0;
    else if (rating > 10) rating = 10;
    star1.setImageResource(R.mipmap.main_img_a_star_1);
    star2.setImageResource(R.mipmap.main_img_a_star_1);
    star3.setImageResource(R.mipmap.main_img_a_star_1);
    star4.setImageResource(R.mipmap.main_img_a_star_1);
    star5.setImageResource(R.mipmap.main_img_a_star_1);
    // Every two rating points turn one star, counted from the left, into star_0, and an odd
    // remainder makes the next star star_2. For example, rating 7 gives stars 1–3 as star_0, star
    // 4 as star_2, and star 5 stays star_1.
    switch (rating) {
      case 0:
        break;
      case 1:
        star1.setImageResource(R.mipmap.main_img_a_star_2);
        break;
      case 2:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        break;
      case 3:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_2);
        break;
      case 4:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        break;
      case 5:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_2);
        break;
      case 6:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_0);
        break;
      case 7:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_0);
        star4.setImageResource(R.mipmap.main_img_a_star_2);
        break;
      case 8:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_0);
        star4.setImageResource(R.mipmap.main_img_a_star_0);
        break;
      case 9:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_0);
        star4.setImageResource(R.mipmap.main_img_a_star_0);
        star5.setImageResource(R.mipmap.main_img_a_star_2);
        break;
      case 10:
        star1.setImageResource(R.mipmap.main_img_a_star_0);
        star2.setImageResource(R.mipmap.main_img_a_star_0);
        star3.setImageResource(R.mipmap.main_img_a_star_0);
        star4.setImageResource(R.mipmap.main_img_a_star_0);
        star5.setImageResource(R.mipmap.main_img_a_star_0);
        break;
    }
  }
}
