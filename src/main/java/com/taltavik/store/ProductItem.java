/*
 * Builds and drives one store card: a palette Spine skeleton with purchase and equip slot
 * attachments, a looping stars effect, an optional icon or badge skeleton, a title and a price or
 * level description. create builds the card, places it, loads its StoreManager state through
 * refreshInfo and runs three updates; the badge variant then attaches a badge skeleton. Each
 * update lays out the icon, badge, stars and labels from the card skeleton's bones, and render
 * draws them unless hideTimer is still counting down. A hit in contains sets state 2, the position
 * of clicked in animationNames. The atlas, the skeleton data and yOffset are static and shared by
 * every card.
 */
package com.taltavik.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.EventListener;
import com.taltavik.core.Point;
import com.taltavik.core.SkeletonHitBox;
import com.taltavik.core.SpineSprite;
import com.taltavik.core.WrappedText;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlayerInputListener;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.popups.StorePurchasePopup;
import com.taltavik.stuntextreme.Effects;
import com.taltavik.stuntextreme.GameController;

public class ProductItem extends SpineSprite implements EventListener {
    /**
     * Static and set to 50 by every constructor call; the badge sits this far above the products
     * bone.
     */
    private static float yOffset;
    private float labelScale;
    /**
     * Wrap width of the header label; labelScale is its font scale.
     */
    private int labelWidth;
    public float spacing;

    /**
     * Shared by every card and loaded once by loadAssets while it is null.
     */
    public static TextureAtlas atlas;

    public static SkeletonData skeletonData;
    /**
     * Point
     */
    protected Point headerOffset;
    protected Point iconOffset;
    public Point descriptionOffset;
    protected Point iconScale;
    protected Point headerLabelOffset;
    protected Point labelOffset;
    protected Point headerLabelPosition;
    public Point descriptionLabelPos;
    public Point descriptionTextOffset;
    /**
     * WrappedText
     */
    WrappedText descriptionLabel;
    WrappedText headerLabel;
    WrappedText subtitleLabel;
    /**
     * One line per purchase level, chosen by refreshInfo; the last entry repeats once the level
     * passes the end.
     */
    String[] descriptions;
    String title;
    /**
     * SpineSkeleton
     */
    protected SpineSkeleton starsSkeleton;
    SpineSkeleton badgeSkeleton;
    /**
     * StoreScreen
     */
    StoreScreen screen;
    /**
     * Bitmap
     */
    private Bitmap iconTexture;
    /**
     * protected int[]
     */
    protected int[] itemStates;
    /**
     * int
     */
    private int badgeAnimationId;
    /**
     * protected Bone
     */
    protected Bone headerBone;
    protected Bone productsBone;
    protected Bone descriptionBone;
    protected boolean isLocked;



    private ProductItem(int id) {
        super(id);

        this.headerOffset = new Point();
        this.iconOffset = new Point();
        this.descriptionOffset = new Point();
        this.iconScale = new Point();
        this.headerLabelOffset = new Point();
        this.labelOffset = new Point();
        this.descriptionLabelPos = new Point();
        this.descriptionTextOffset = new Point();
        this.headerLabelPosition = new Point();


        // A static field written on each construction with the same value, so all cards agree on
        // it.
        ProductItem.yOffset = 50.0f;

        this.labelScale = 0.57f;
        this.labelWidth = 150;

        // Loads the shared palette atlas before create builds the card skeleton from it.
        loadAssets();
    }


    /**
     * setState is called with 0 in create, 2 in contains and 3 by PowerUpScreen.onBack, which are
     * the positions of entry, clicked and exit here.
     */
    public static final String[] animationNames = {
            "entry", "idle", "clicked", "exit"
    };


    /**
     * Indexed by equip state (itemStates[2]). Entry 0 is null, so equip state 0 passes null for
     * the equip slot.
     */
    public static final String[] equipSlotNames = {
            null, "equippedGreen", "availableYellow"
    };
    /**
     * Pairs of buy and upgrade variants in green, gray and yellow, then two unlock variants that
     * updateSlotAnimations uses while skinIntroActive.
     */
    public static final String[] purchaseSlotNames = {
            "buyGreen", "upgradeGreen", "buyGray", "upgradeGray", "purchasedYellow", "upgradedYellow", "unlockGray", "unlockYellow"
    };


    public static ProductItem create(int id, float x, float y, StoreScreen listener, Bitmap icon, String[] descriptions, String title) {
        ProductItem item = new ProductItem(id);


        item.loadEventIds(animationNames);



        // Built from the static atlas the constructor loaded. One update poses the bones so the
        // hit box and the position can read them.
        item.skeleton = new SpineSkeleton(item, atlas, skeletonData);
        item.skeleton.update();
        item.hitBox = new SkeletonHitBox(item.skeleton.skeleton);
        // Coordinates are cut to int here.
        item.setPosition((int) x, (int) y);

        if (listener != null) {
            // The cast needs the screen to implement PlayerInputListener, as PowerUpScreen does. A
            // null listener leaves both listener and screen unset, and onFinished then opens no
            // overlay.
            item.listener = (PlayerInputListener) listener;
            item.screen = listener;
        }

        // A null icon, as in the badge variant, makes update and render skip the icon.
        item.iconTexture = icon;

        item.headerBone = item.skeleton.skeleton.findBone("header");
        item.productsBone = item.skeleton.skeleton.findBone("products");
        item.setState(0);

        Effects.loadEffects();
        item.starsSkeleton = new SpineSkeleton(item, Effects.effectsAtlas, Effects.effectsData);


        // The palette slot gets the panal attachment while StoreView.skinIntroActive is set and
        // palette otherwise; updateSlotAnimations makes the same check for its slots.
        if (StoreView.skinIntroActive) {
            item.skeleton.skeleton.setAttachment("palette", "panal");
        } else {
            item.skeleton.skeleton.setAttachment("palette", "palette");
        }
        item.starsSkeleton.setAnimation("stars", true);
        item.isLocked = StoreManager.isAvailable(id);
        item.descriptionBone = item.skeleton.skeleton.findBone("description");
        item.title = title;
        item.descriptions = descriptions;
        // Uses labelWidth 150 and labelScale 0.57 from the constructor. It must exist before
        // update runs, because update reads its maxWidth.
        item.headerLabel = new WrappedText(StoreView.storeFont, item.labelWidth, 100, title, item.labelScale);
        item.headerLabel.setAlignX(1);
        // Must come before the first update, which reads descriptionLabel; refreshInfo sets it on
        // both of its branches.
        item.refreshInfo();
        // Each pass advances the skeletons and fills the label, icon and badge positions so the
        // first render has them. While hideTimer is positive, a call only counts it down.
        item.update();
        item.update();
        item.update();
        return item;
    }

    /**
     * Badge variant with no icon. badge must be non-null, and badgeAnimationId selects a looping badge
     * animation by id.
     */
    public static ProductItem create(int id, float x, float y, StoreScreen listener, SpineSkeleton badge, int badgeAnimationId, String[] descriptions, String title) {
        ProductItem item = ProductItem.create(id, x, y, listener, null, descriptions, title);

        item.badgeSkeleton = badge;
        // Same placement that update recomputes each frame: the products bone, y negated, plus the
        // skeleton origin, plus yOffset 50.
        item.badgeSkeleton.skeleton.setPosition(item.productsBone.getX() + item.skeleton.skeleton.getX(), -item.productsBone.getY() + item.skeleton.skeleton.getY() + ProductItem.yOffset);

        item.badgeAnimationId = badgeAnimationId;
        item.badgeSkeleton.setAnimationById(badgeAnimationId, true);
        return item;
    }

    private void updateSlotAnimations() {
        // Display states 0 and 1 share the buy-side attachments and 2 picks the upgrade ones; any
        // other value leaves purchaseSlot as it was. For states 0 and 1, purchase result 0 gives
        // buyGreen, 1 buyGray and 2 purchasedYellow, and skinIntroActive turns 0 and 1 into
        // unlockYellow and unlockGray. For state 2, the results give upgradeGreen, upgradeGray and
        // upgradedYellow.
        switch (itemStates[0]) {
            case 0:
            case 1:
                switch (itemStates[1]) {
                    case 0:
                        if (StoreView.skinIntroActive)
                            skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[7]);
                        else
                            skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[0]);
                        break;
                    case 1:
                        if (StoreView.skinIntroActive)
                            skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[6]);
                        else
                            skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[2]);
                        break;
                    case 2:
                        skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[4]);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (itemStates[1]) {
                    case 0:
                        skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[1]);
                        break;
                    case 1:
                        skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[3]);
                        break;
                    case 2:
                        skeleton.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[5]);
                        break;
                    default:
                        break;
                }
                break;
        }
        // Runs after the purchase switch, so while skinIntroActive an equip state of 1 or 2 also
        // clears the purchase slot just set.
        switch (itemStates[2]) { // equip state
            case 0:
                skeleton.skeleton.setAttachment("equipSlot", equipSlotNames[0]);
                break;
            case 1:
                if (StoreView.skinIntroActive) {
                    skeleton.skeleton.setAttachment("equipSlot", null);
                    skeleton.skeleton.setAttachment("purchaseSlot", null);
                } else
                    skeleton.skeleton.setAttachment("equipSlot", equipSlotNames[1]);
                break;
            case 2:
                if (StoreView.skinIntroActive) {
                    skeleton.skeleton.setAttachment("equipSlot", null);
                    skeleton.skeleton.setAttachment("purchaseSlot", null);
                } else
                    skeleton.skeleton.setAttachment("equipSlot", equipSlotNames[2]);
                break;
            default:
                break;
        }
        // Runs last, so for id 206 the watch attachment replaces whatever purchase slot was chosen
        // above.
        switch (id) {
            case 206:
                skeleton.skeleton.setAttachment("purchaseSlot", "watch");

                break;
            default:
                break;
        }
    }

    /**
     * Static
     */
    public static void loadAssets() {
        // Every constructor calls this, so the null check means the data loads once per class,
        // read at scale 1.
        if (atlas == null) {
            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/palette/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(1.0f);
            skeletonData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton" + ".json"));
        }
    }

    @Override
    public void update() {
        // Each call subtracts 16.6666. The first card from layoutItems starts at 50, and three
        // calls leave 0.0002. The fourth call still only counts down, and render draws the card
        // from then on using earlier positions. Layout resumes on the fifth call.
        if (hideTimer > 0.0f) {
            hideTimer -= 16.6666f;
        } else {
            // With bone set and flag bits on, the card's root copies that bone: bit 4 its scale,
            // bit 8 its rotation, and 0x10 the color of the bone's skeleton.
            if (flags != 0 && bone != null) {
                if ((flags & 4) != 0) {
                    skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
                }
                if ((flags & 8) != 0) {
                    skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
                }
                if ((flags & 0x10) != 0) {
                    skeleton.skeleton.setColor(bone.getSkeleton().getColor());
                }
            }
            if (iconTexture != null) {
                // Offset by half of the icon's width and a quarter of its height, then shifted by
                // descriptionOffset.
                iconOffset.x = productsBone.getX() + skeleton.skeleton.getX() - iconTexture.getWidth() / 2 + descriptionOffset.x;
                iconOffset.y = -productsBone.getY() + skeleton.skeleton.getY() - iconTexture.getHeight() / 4 + descriptionOffset.y;
                iconScale.x = productsBone.getScaleX();
                iconScale.y = productsBone.getScaleY();
            }
            if (badgeSkeleton != null) {
                badgeSkeleton.update();
                badgeSkeleton.skeleton.setPosition(productsBone.getX() + skeleton.skeleton.getX(), -productsBone.getY() + skeleton.skeleton.getY() + ProductItem.yOffset);
                badgeSkeleton.skeleton.getRootBone().setScale(productsBone.getScaleX(), productsBone.getScaleY());
            }
            if (starsSkeleton != null) {
                // The stars follow the card origin, 30 below it.
                starsSkeleton.skeleton.setPosition(skeleton.skeleton.getX(), skeleton.skeleton.getY() - 30.0f);
                starsSkeleton.update();
            }
            // animIndex 9999 stops the skeleton, the hit box and the header from advancing. A
            // finished animation is reported to onAnimationEnd with its id.
            if (animIndex != 9999) {
                if (skeleton.update()) {
                    onAnimationEnd(skeleton.animationId);
                }
                hitBox.updateBounds();
                // Centres the header by taking half its maxWidth off the header bone's x; the y
                // adds 25.
                headerLabelPosition.x = headerBone.getX() + skeleton.skeleton.getX() - headerLabel.maxWidth / 2;
                headerLabelPosition.y = -headerBone.getY() + skeleton.skeleton.getY() + 25.0f;
            }
            if (descriptionBone != null) {
                // refreshInfo has always set descriptionLabel by now. Its scale follows the
                // description bone's x scale, so bone animation resizes the text.
                descriptionLabelPos.x = descriptionBone.getX() + skeleton.skeleton.getX() - descriptionLabel.maxWidth / 2 + descriptionTextOffset.x;
                descriptionLabelPos.y = -descriptionBone.getY() + skeleton.skeleton.getY() + descriptionTextOffset.y + 20.0f;
                descriptionLabel.scale = descriptionBone.getScaleX();
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (hideTimer > 0.0f) {
            return;
        }
        // Later draws land on top: skeleton, stars, icon, hit box, badge, then labels.
        SpineSkeleton.draw(batch, skeleton.skeleton);
        if (starsSkeleton != null) {
            SpineSkeleton.draw(batch, starsSkeleton.skeleton);
        }

        if (iconTexture != null) {
            Bitmap.draw(batch, iconTexture, iconOffset.x, iconOffset.y, iconTexture.getWidth() / 2, iconTexture.getHeight() / 2, 0.0f, iconScale.x, iconScale.y);
        }

        hitBox.draw(batch, Point.ZERO);
        if (badgeSkeleton != null) {
            SpineSkeleton.draw(batch, badgeSkeleton.skeleton);
        }

        // The description is drawn only once subtitleLabel exists, which refreshInfo sets only for
        // ids 0 and above. subtitleLabel itself is not drawn here; onFinished hands it to the
        // purchase popup.
        if (subtitleLabel != null) {
            descriptionLabel.draw(batch, descriptionLabelPos.x, descriptionLabelPos.y);
        }
        if (headerLabel != null) {
            headerLabel.draw(batch, headerLabelPosition.x, headerLabelPosition.y);
        }
    }


    @Override
    public boolean contains(int x, int y) {
        // Only a point on the attachment named boundingbox counts. A hit also sets state 2 and
        // plays the click sound, so calling this as a plain test has side effects.
        boolean hit = "boundingbox".equals(hitBox.attachmentNameAt(x, y));
        if (hit) {
            setState(2);
            GameController.playClickSound();
        }
        return hit;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public float getX() {
        return skeleton.skeleton.getX();
    }

    @Override
    public float getY() {
        return skeleton.skeleton.getY();
    }

    @Override
    public float getScaledWidth() {
        return hitBox.getWidth();
    }

    @Override
    public float getScaledHeight() {
        return hitBox.getHeight();
    }

    @Override
    public void setScale(float a) {
    }

    @Override
    public void setSelected(boolean resetAlpha) {
    }



    public void refreshInfo() {
        // A negative id shows a placeholder with both slots cleared and an empty description.
        // itemStates and subtitleLabel stay unset, so slot updates and description drawing are
        // skipped.
        if (id < 0) {
            skeleton.skeleton.setAttachment("equipSlot", null);
            skeleton.skeleton.setAttachment("purchaseSlot", null);
            descriptionLabel = new WrappedText(StoreView.storeFont, 150, 150, "", 1.0f);
        } else {
            // A new array on each call, so every refresh reads StoreManager's current state.
            itemStates = getItemStates(id);
            String priceText = StoreManager.getPriceText(id);
            // level is the purchase count plus one and picks the subtitle line, held at the last
            // entry. With two entries and a count of 0, level 1 shows descriptions[1]. With one
            // entry, any level of 1 or more shows descriptions[0].
            int level = StoreManager.getPurchaseCount(id) + 1;
            String subtitle = "";

            if (descriptions != null && descriptions.length > 0) {
                if (level >= descriptions.length) {
                    subtitle += descriptions[descriptions.length - 1];
                } else {
                    subtitle += descriptions[level];
                }
            }

            subtitleLabel = new WrappedText(StoreView.storeFont, 300, 140, subtitle, 0.7f);
            subtitleLabel.setAlignX(1);


            String description = "";
            // Display state 2 adds a level line, one higher than the subtitle level when the price
            // text has no -1. Example: two purchases give level 3, and a price text of 100 yields
            // Level:4, then Cost:100 on the next line.
            if (itemStates[0] == 2) {
                if (!priceText.contains("-1")) {
                    level++;
                    description = "Level:" + level + "\n";
                } else {
                    description = "Level:" + level + "\n";
                }
            } else {
                description += " \n";
            }
            // A price text containing -1 adds no cost. A single space replaces the whole
            // description, level line included, with a space, and Free replaces it with a line
            // break followed by Free.
            if (!priceText.contains("-1")) {
                if (priceText.equalsIgnoreCase(" ")) {
                    description = " ";
                } else {
                    if (priceText.equalsIgnoreCase("Free")) {
                        description = "\n" + priceText;
                    } else {
                        description += "Cost:" + priceText;
                    }
                }
            }

            descriptionLabel = new WrappedText(StoreView.storeFont, 150, 150, description, 0.9f);
            // A description that wraps to more than two lines at 0.9 is rebuilt once at 0.8, with
            // no further check.
            if (descriptionLabel.lines.size() > 2) { // more than 2 lines
                descriptionLabel = new WrappedText(StoreView.storeFont, 150, 150, description, 0.8f);
            }
            descriptionLabel.setAlignX(1);

            updateSlotAnimations();
        }
    }

    public int[] getItemStates(int id) {
        // [0] display state, [1] purchase result, [2] equip state, in the order
        // updateSlotAnimations reads them.
        int[] states = new int[3];
        states[0] = StoreManager.getItemDisplayState(id);
        states[1] = StoreManager.getPurchaseResult(id);
        states[2] = StoreManager.getEquipState(id);
        return states;
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // Id 206 goes straight to StoreManager.purchaseItem with a message popup, even with no
        // screen. Other ids show an overlay popup only when created with a screen, in message form
        // when descriptions exist. The popup always gets a copy of the description label.
        switch (id) {
            case 206:

                StoreManager.purchaseItem(id, StorePurchasePopup.createWithMessage(id, screen, subtitleLabel, descriptionLabel.copy()));

                break;
            default:
                if (screen != null) {
                    if (descriptions != null && descriptions.length > 0) {
                        StoreView.setOverlay(StorePurchasePopup.createWithMessage(id, screen, subtitleLabel, descriptionLabel.copy()));
                    } else {
                        StoreView.setOverlay(StorePurchasePopup.create(id, screen));
                    }
                }
                break;
        }
    }

}
