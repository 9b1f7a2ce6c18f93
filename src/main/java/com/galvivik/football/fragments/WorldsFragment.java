/*
 * Shows the game's worlds as swipeable pages and lets the player pick a level from one of them.
 * WorldsFragment hosts a ViewPager whose adapter builds one WorldFragment per world and passes it
 * a 1-based world number through its arguments. Selecting a page writes the shared static
 * Game.WORLD_SELECTED and moves a three-dot indicator. On resume the host totals the player's
 * stars, shows them in views owned by the activity, and unblocks worlds 2 and 3 once star
 * thresholds are reached. Each page fills its six level slots, its counts and its lock overlay
 * from the GameEntity given by Game.getInstance(), and a slot click sets Game's selected world and
 * level before an InfoLevelDialog opens.
 */
package com.galvivik.football.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.football.MenuActivity;
import com.galvivik.football.dialog.InfoLevelDialog;
import com.galvivik.football.dialog.UnlockLevelDialog;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.GameScoreListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Game;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.football.quiz.R;

public class WorldsFragment extends Fragment {

    public static final String TAG = "DrawingActivity";

    private View rootView;
    /**
     * Holds one page per world; its adapter is set once in onCreateView.
     */
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Dot indicator views for pages 0, 1 and 2, swapped between selected and unselected drawables
     * in onPageSelected.
     */
    private ImageView imgDot0, imgDot1, imgDot2;

    /**
     * Last star total written by the score callback in onResume. It starts at 0 and is compared
     * against Game.UNLOCK_WORLD_STARS when the game entity arrives.
     */
    private int starsAllWorlds = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        rootView = inflater.inflate(R.layout.fragment_new_game, container, false);
        imgDot0 = rootView.findViewById(R.id.imgDot0);
        imgDot1 = rootView.findViewById(R.id.imgDot1);
        imgDot2 = rootView.findViewById(R.id.imgDot2);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one and should follow its lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Only onPageSelected does any work; the scroll callbacks are left empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The 0-based page index doubles as the world index, the same value
                // WorldFragment.onClick writes as sectionNumber - 1.
                Game.WORLD_SELECTED = position;

                // Pages 0 to 2 light the matching dot and dim the other two, so selecting page 1
                // lights imgDot1 only. There is no fourth dot, so page 3 dims all three.
                switch (position) {
                    case 0:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));

                        break;
                    case 1:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        break;
                    case 2:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_select));
                        break;
                    case 3:
                        imgDot0.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        imgDot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_no_select));
                        break;
                }
            }
        });

        return rootView;
    }

    public void onResume() {
        super.onResume();

        // Only exceptions thrown while this call runs are caught. Any such exception sends the
        // player to MenuActivity and finishes the hosting activity.
        try {
            Utils.calculateGameStars(getActivity(), new GameScoreListener() {
                @Override
                public void onGameScoreGot(Integer gameScore) {
                    starsAllWorlds = gameScore;

                    // txtStars and imgStars are looked up through the activity rather than
                    // rootView, and both are made visible once a score is known.
                    TextView txtStars = getActivity().findViewById(R.id.txtStars);
                    txtStars.setText(gameScore + "/" + Game.MAX_STARS + " ");
                    getActivity().findViewById(R.id.txtStars).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.imgStars).setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            getActivity().startActivity(new Intent(getActivity(), MenuActivity.class));
            getActivity().finish();
        }

        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                // Unlocking is cumulative and only ever clears the block flag. With thresholds of,
                // say, 20 and 50, a total of 30 unblocks index 1 only, and 60 unblocks indices 1
                // and 2. The check reads starsAllWorlds as the score callback last left it.
                if (starsAllWorlds >= Game.UNLOCK_WORLD_STARS[1]) {
                    gameEntity.worldEntityList[2].setBlock(false);
                    gameEntity.worldEntityList[1].setBlock(false);
                } else if (starsAllWorlds >= Game.UNLOCK_WORLD_STARS[0]) {
                    gameEntity.worldEntityList[1].setBlock(false);
                }
                // Redraws the star header once the unlock pass is done.
                reloadWorldsFragment();
            }
        });
    }

    /**
     * Recomputes the star total and refreshes the activity's star header. It neither updates
     * starsAllWorlds nor touches the pages.
     */
    public void reloadWorldsFragment() {
        Utils.calculateGameStars(getActivity(), new GameScoreListener() {
            @Override
            public void onGameScoreGot(Integer score) {
                TextView txtStars = getActivity().findViewById(R.id.txtStars);
                txtStars.setText(score + "/" + Game.MAX_STARS + " ");
                getActivity().findViewById(R.id.txtStars).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.imgStars).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * FragmentPagerAdapter keeps the pages it has made in the child FragmentManager and calls
     * getItem only when a position has none. For that reason each page carries its world number in
     * its arguments rather than in a field.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page position p becomes world p + 1, so position 2 yields world 3. Positions above 3
            // return null.
            switch (position) {
                case 0:
                    WorldFragment worldFragment1 = new WorldFragment();
                    worldFragment1.setWorldNumber(1);

                    return worldFragment1;
                case 1:
                    WorldFragment worldFragment2 = new WorldFragment();
                    worldFragment2.setWorldNumber(2);

                    return worldFragment2;
                case 2:
                    WorldFragment worldFragment3 = new WorldFragment();
                    worldFragment3.setWorldNumber(3);

                    return worldFragment3;

                case 3:
                    WorldFragment worldFragment4 = new WorldFragment();
                    worldFragment4.setWorldNumber(4);

                    return worldFragment4;

            }

            return null;
        }

        /**
         * The page count comes from Game.SIZE_GAME_WOLRDS. Because getItem builds pages only for
         * positions 0 to 3, the count must stay at four or fewer.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return Game.SIZE_GAME_WOLRDS;
        }

        /**
         * No page titles are shown; each known position returns an empty string and any other
         * position returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
            }
            return null;
        }
    }


    /**
     * One world page holding six level slots, its score and logo counts, the player's star total
     * and a lock overlay with an unlock button.
     */
    public static class WorldFragment extends Fragment implements View.OnClickListener {

        /**
         * 1-based world number, set from the arguments in onCreateView. loadFragment and onClick
         * both depend on it already being there.
         */
        private int sectionNumber;

        public void setWorldNumber(int worldNumber) {
            // Kept in the arguments, which a page rebuilt by the pager gets back; onCreateView
            // reads it from there.
            Bundle arguments = new Bundle();
            arguments.putInt("sectionNumber", worldNumber);
            setArguments(arguments);
        }

        private View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // getArguments() is only filled by setWorldNumber, so a page must be created through
            // it before it is shown.
            sectionNumber = getArguments().getInt("sectionNumber");

            // A number above Game.SIZE_GAME_WOLRDS skips inflation, and the method then returns
            // rootView as it stood, which is null on a fresh instance.
            if (sectionNumber <= Game.SIZE_GAME_WOLRDS) {
                rootView = inflater.inflate(R.layout.fragment_worlds,
                        container, false);
                TextView textView = rootView.findViewById(R.id.txtWorld);
                // Builds the title from the localized "world" string plus the number, for example
                // "World 3".
                textView.setText(getActivity().getString(R.string.world) + " " + sectionNumber);

                // All six slots share this fragment as their listener, and onClick tells them
                // apart by view id.
                rootView.findViewById(R.id.lySubWorld1).setOnClickListener(this);
                rootView.findViewById(R.id.lySubWorld2).setOnClickListener(this);
                rootView.findViewById(R.id.lySubWorld3).setOnClickListener(this);
                rootView.findViewById(R.id.lySubWorld4).setOnClickListener(this);
                rootView.findViewById(R.id.lySubWorld5).setOnClickListener(this);
                rootView.findViewById(R.id.lySubWorld6).setOnClickListener(this);

                Utils.setCoins(rootView.findViewById(R.id.txt_coins), getActivity());

                // Tapping the more-coins area opens the shop.
                rootView.findViewById(R.id.include_ly_more_coins).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ShopActivity.class));

                    }
                });
            }

            return rootView;
        }

        /**
         * Hides the more-coins area when GalvivikLib.isAmazonOn() reports true.
         */
        private void setAmazon() {
            if (GalvivikLib.isAmazonOn()) {
                rootView.findViewById(R.id.include_ly_more_coins).setVisibility(View.GONE);
            }
        }

        /**
         * Rebinding on every resume makes changes made in the shop or in dialogs appear when the
         * page returns. Nested dialogs also call onResume directly.
         */
        @Override
        public void onResume() {
            super.onResume();
            loadFragment();
            setAmazon();
        }

        /**
         * Fetches the game entity and binds this page's world into the view. It runs again from
         * the unlock dialog's onReloadWorld so the lock overlay and slots refresh after an unlock.
         */
        public void loadFragment() {
            if (sectionNumber <= Game.SIZE_GAME_WOLRDS) {
                Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
                    @Override
                    public void onGameEntityGot(final GameEntity gameEntity) {
                        // The callback can arrive after this fragment has left its activity. In
                        // that case nothing is bound, and the activity is finished if one is still
                        // attached.
                        if (isAdded()) {
                            // Converts the 1-based world to an array index with a floor of 0:
                            // world 3 reads index 2, and world 0 would also read index 0.
                            int position = sectionNumber - 1;
                            if (position < 0) {
                                position = 0;
                            }
                            final WorldEntity worldSelected = gameEntity.worldEntityList[position];
                            // The listener is rebound on each load so the dialog receives the
                            // current WorldEntity for this page.
                            rootView.findViewById(R.id.btnUnlock).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockLevelDialog dialogFragment = new UnlockLevelDialog();
                                    dialogFragment.setCancelable(true);
                                    dialogFragment.setParams(worldSelected, new UnlockLevelDialog.OnCloseDialogUnlockListener() {
                                        @Override
                                        public void onReloadWorld() {
                                            loadFragment();
                                        }
                                    });
                                    dialogFragment.show(getActivity().getSupportFragmentManager(), "unlockLevelDialog");
                                }
                            });
                            setLevels(worldSelected);
                            TextView txtScored = rootView.findViewById(R.id.txtWorldScore);
                            txtScored.setText(Integer.toString(Utils.worldScore(worldSelected)));

                            TextView txtCompleted = rootView.findViewById(R.id.txtLogosCompletedWorld);
                            txtCompleted.setText(Integer.toString(Utils.worldLogosCompleted(worldSelected)));

                            TextView txtfailed = rootView.findViewById(R.id.txtLogosFailedWorld);
                            txtfailed.setText(Integer.toString(Utils.worldLogosFailed(worldSelected)));

                            // Shows the all-worlds star total in this page's own txtStars, without
                            // the trailing space the host header uses.
                            Utils.calculateGameStars(getActivity(), new GameScoreListener() {
                                @Override
                                public void onGameScoreGot(Integer gameScore) {
                                    TextView txtStars = rootView.findViewById(R.id.txtStars);
                                    txtStars.setText(gameScore + "/" + Game.MAX_STARS);
                                }
                            });

                            // A blocked world shows the stars it needs from
                            // UNLOCK_WORLD_STARS[sectionNumber - 2], so world 2 reads index 0 and
                            // world 3 reads index 1. These are the same thresholds the host uses
                            // to unblock them.
                            if (worldSelected.isBlock()) {
                                TextView txtStarsNeeded = rootView.findViewById(R.id.txtStarsNeeded);
                                txtStarsNeeded.setText(Integer.toString(Game.UNLOCK_WORLD_STARS[sectionNumber - 2]));
                                rootView.findViewById(R.id.include_unlock_world).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.include_unlock_world).setVisibility(View.GONE);

                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Level index i is drawn into slot lySubWorld(i + 1). Levels beyond the sixth are skipped,
         * and if there are fewer than six levels the remaining slots keep whatever they showed
         * before.
         */
        public void setLevels(WorldEntity world) {
            for (int i = 0; i < world.levelEntityList.length; i++) {
                switch (i) {
                    case 0:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld1));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld1), world.levelEntityList[i].stars);
                        break;
                    case 1:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld2));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld2), world.levelEntityList[i].stars);
                        break;
                    case 2:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld3));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld3), world.levelEntityList[i].stars);
                        break;
                    case 3:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld4));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld4), world.levelEntityList[i].stars);
                        break;
                    case 4:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld5));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld5), world.levelEntityList[i].stars);
                        break;
                    case 5:
                        setBlocked(world.levelEntityList[i], rootView.findViewById(R.id.lySubWorld6));
                        setStarsAndName(i, rootView.findViewById(R.id.lySubWorld6), world.levelEntityList[i].stars);
                        break;
                }
            }

        }

        /**
         * A blocked level gets the selected-style background and an open level gets the plain one;
         * the click listener stays active in both cases.
         */
        public void setBlocked(LevelEntity levelEntity, View view) {
            if (levelEntity.isBlock()) {
                view.setBackgroundResource(R.drawable.btn_below_selected);
            } else {
                view.setBackgroundResource(R.drawable.btn_below);
            }
        }


        /**
         * Labels the slot with position + 1 and fills one star image per earned star, so 2 gives
         * two on and one off. Any value other than 1, 2 or 3, including 0, negatives and values
         * above 3, shows all three stars off.
         */
        private void setStarsAndName(int position, View view, int stars) {
            TextView textView = view.findViewById(R.id.txtWorldNumber);
            textView.setText(Integer.toString(position + 1));

            ImageView img1 = view.findViewById(R.id.imgStar1);
            ImageView img2 = view.findViewById(R.id.imgStar2);
            ImageView img3 = view.findViewById(R.id.imgStar3);


            switch (stars) {
                case 3:
                    img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    break;
                case 2:
                    img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
                case 1:
                    img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
                    img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
                default:
                    img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating_off));
                    break;
            }
        }


        @Override
        public void onClick(View v) {
            // Each of the six slots maps to a 0-based level index, so lySubWorld1 gives 0 and
            // lySubWorld6 gives 5. Any other id keeps the previous LEVEL_SELECTED, but the dialog
            // still opens. The world is this page's own.
            Game.WORLD_SELECTED = sectionNumber - 1;
            switch (v.getId()) {
                case R.id.lySubWorld1:
                    Game.LEVEL_SELECTED = 0;
                    break;
                case R.id.lySubWorld2:
                    Game.LEVEL_SELECTED = 1;
                    break;
                case R.id.lySubWorld3:
                    Game.LEVEL_SELECTED = 2;
                    break;
                case R.id.lySubWorld4:
                    Game.LEVEL_SELECTED = 3;
                    break;
                case R.id.lySubWorld5:
                    Game.LEVEL_SELECTED = 4;
                    break;
                case R.id.lySubWorld6:
                    Game.LEVEL_SELECTED = 5;
                    break;
            }

            // A level reset reported by the dialog reruns onResume, which rebinds this page
            // through loadFragment.
            InfoLevelDialog dialogFragment = new InfoLevelDialog();
            dialogFragment.setCancelable(true);
            dialogFragment.setInfoLevelDialog(new InfoLevelDialog.LevelResetedListener() {
                @Override
                public void reseted() {
                    onResume();
                }
            });
            // show() throws IllegalStateException when the activity has already saved its state.
            // In that case the activity is finished instead of opening the dialog.
            try {
                dialogFragment.show(getActivity().getSupportFragmentManager(), "infoLevelDialog");
            } catch (IllegalStateException e) {
                getActivity().finish();
            }
        }
    }
}
