/*
 * Loads the pictures the user interface uses from classpath resources into public static fields,
 * all through the one method loadImages. Each picture is first fetched as an AWT Image from a
 * resource stored beside this class. A few are then shrunk into smaller copies, and every Image
 * except the splash picture is finally wrapped in a Swing ImageIcon for components that take an
 * Icon. The fields are global state shared by the whole program. They stay null until loadImages
 * has run, so it must be called before any other code reads them, and a later call reassigns every
 * field.
 */
package com.welrira.redkite;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Every member is static, so one set of pictures is shared by all callers. The class holds no
 * per-instance state, and creating an instance gives access to nothing the static fields do not.
 */
public class Images {
  /**
   * Raw pictures, either returned by the AWT toolkit or produced by scaling; each is assigned only
   * inside loadImages. The file behind a field does not always match the field's name, so check
   * the resource string in loadImages rather than guessing from the name.
   */
  public static Image splashImage;
  public static Image titleImage;
  public static Image companyLogoImage;
  public static Image iconImage;
  public static Image smallIconImage;
  public static Image helpAboutImage;
  public static Image smallAboutImage;
  public static Image setupTitleImage;
  public static Image closeImage;
  public static Image clearImage;
  public static Image clearFilterImage;
  public static Image findImage;
  public static Image smallFindImage;
  public static Image saveImage;
  public static Image printImage;
  public static Image previewImage;
  public static Image addImage;

  public static Image deleteImage;
  public static Image helpContentsImage;
  public static Image screenHelpImage;
  public static Image excelImage;
  public static Image backImage;
  public static Image forwardImage;
  public static Image okayImage;
  public static Image cancelImage;
  public static Image tabImage;
  public static Image moreImage;
  public static Image selectImage;
  public static Image modifyImage;
  public static Image wordLogoImage;
  public static Image emailImage;
  public static Image faxImage;
  public static Image openImage;
  public static Image notesImage;
  public static Image webImage;
  public static Image openHelpTopicsImage;
  public static Image closedHelpTopicsImage;
  public static Image helpTopicImage;
  public static Image licenseImage;
  public static Image blankImage;
  public static Image searchImage;
  public static Image upImage;
  public static Image downImage;
  public static Image firstImage;
  public static Image lastImage;
  public static Image previousImage;
  public static Image nextImage;
  public static Image goImage;
  public static Image chartImage;
  public static Image viewFullScreenImage;
  public static Image databaseImage;
  public static Image boldImage;
  public static Image italicImage;
  public static Image underlineImage;
  public static Image subscriptImage;
  public static Image superscriptImage;
  public static Image onLightGreenImage;
  public static Image onLightRedImage;
  public static Image offLightImage;
  public static Image cutImage;
  public static Image copyImage;
  public static Image pasteImage;
  public static Image checkedImage;
  public static Image uncheckedImage;
  public static Image emailReplyImage;
  public static Image emailReplyAllImage;
  public static Image emailForwardImage;
  public static Image folderOpenImage;
  public static Image folderClosedImage;
  public static Image infoImage;
  public static Image calendarImage;
  public static Image flagHeaderImage;
  public static Image flagImage;
  public static Image flagBlueImage;
  public static Image flagGreenImage;
  public static Image flagOrangeImage;
  public static Image flagPurpleImage;
  public static Image flagRedImage;
  public static Image flagYellowImage;

  /**
   * Swing wrappers around the Images above, ready for buttons, labels and other components that
   * take an Icon. The ImageIcon constructor waits for its image to finish loading, so once
   * loadImages returns these hold decoded pictures with known sizes. Each icon keeps its own
   * reference to the Image it was built from, so assigning a new object to an Image field later
   * does not change the icon.
   */
  public static ImageIcon titleIcon;
  public static ImageIcon companyLogoIcon;
  public static ImageIcon iconIcon;
  public static ImageIcon smallIconIcon;
  public static ImageIcon helpAboutIcon;
  public static ImageIcon smallAboutIcon;
  public static ImageIcon setupTitleIcon;
  /**
   * Has no Image field of its own. It wraps helpContentsImage, the picture read from contents.gif,
   * which helpContentsIcon also wraps, so these are two separate ImageIcon objects showing one
   * picture.
   */
  public static ImageIcon contentsIcon;
  public static ImageIcon closeIcon;
  public static ImageIcon backIcon;
  public static ImageIcon forwardIcon;
  public static ImageIcon okayIcon;
  public static ImageIcon cancelIcon;
  public static ImageIcon tabIcon;
  public static ImageIcon moreIcon;
  public static ImageIcon clearIcon;
  public static ImageIcon clearFilterIcon;
  public static ImageIcon findIcon;
  public static ImageIcon smallFindIcon;
  public static ImageIcon saveIcon;
  public static ImageIcon addIcon;

  public static ImageIcon deleteIcon;
  public static ImageIcon helpContentsIcon;
  public static ImageIcon screenHelpIcon;
  public static ImageIcon printIcon;
  public static ImageIcon previewIcon;
  public static ImageIcon selectIcon;
  public static ImageIcon modifyIcon;
  public static ImageIcon wordLogoIcon;
  public static ImageIcon excelIcon;
  public static ImageIcon emailIcon;
  public static ImageIcon faxIcon;
  public static ImageIcon openIcon;
  public static ImageIcon notesIcon;
  public static ImageIcon webIcon;
  public static ImageIcon openHelpTopicsIcon;
  public static ImageIcon closedHelpTopicsIcon;
  public static ImageIcon helpTopicIcon;
  public static ImageIcon licenseIcon;
  public static ImageIcon blankIcon;
  public static ImageIcon searchIcon;
  public static ImageIcon upIcon;
  public static ImageIcon downIcon;
  public static ImageIcon firstIcon;
  public static ImageIcon lastIcon;
  public static ImageIcon previousIcon;
  public static ImageIcon nextIcon;
  public static ImageIcon goIcon;
  public static ImageIcon chartIcon;
  public static ImageIcon viewFullScreenIcon;
  public static ImageIcon databaseIcon;
  public static ImageIcon boldIcon;
  public static ImageIcon italicIcon;
  public static ImageIcon underlineIcon;
  public static ImageIcon subscriptIcon;
  public static ImageIcon superscriptIcon;
  public static ImageIcon onLightGreenIcon;
  public static ImageIcon onLightRedIcon;
  public static ImageIcon offLightIcon;
  public static ImageIcon cutIcon;
  public static ImageIcon copyIcon;
  public static ImageIcon pasteIcon;
  public static ImageIcon checkedIcon;
  public static ImageIcon uncheckedIcon;
  public static ImageIcon emailReplyIcon;
  public static ImageIcon emailReplyAllIcon;
  public static ImageIcon emailForwardIcon;
  public static ImageIcon folderOpenIcon;
  public static ImageIcon folderClosedIcon;
  public static ImageIcon infoIcon;
  public static ImageIcon calendarIcon;
  public static ImageIcon flagHeaderIcon;
  public static ImageIcon flagIcon;
  public static ImageIcon flagBlueIcon;
  public static ImageIcon flagGreenIcon;
  public static ImageIcon flagOrangeIcon;
  public static ImageIcon flagPurpleIcon;
  public static ImageIcon flagRedIcon;
  public static ImageIcon flagYellowIcon;

  /**
   * Fills the fields in three passes that must stay in this order: fetch each resource, derive the
   * scaled copies from Images already fetched, then wrap Images in ImageIcons. Toolkit.getImage
   * returns at once and decodes later, so the first pass is cheap. The real reading of files
   * happens in the third pass, where each ImageIcon constructor blocks until its image has loaded.
   * The method can therefore take noticeable time and should run before any window needs a
   * picture. Moving a wrap or a scaling call above the assignment of its source Image would work
   * on a field that is still unset.
   */
  public static void loadImages() {
    // A relative name resolves against this class's package, so the file is looked up as
    // com/welrira/redkite/Images/splash.jpg on the classpath. getResource returns null when no such
    // resource exists. splashImage gets no ImageIcon below and is only available as an Image.
    URL splashURL = Images.class.getResource("Images/splash.jpg");
    // Toolkit.getImage returns before any pixels are read. Decoding starts only when something,
    // such as an ImageIcon constructor below, asks for the image. The toolkit may also hand out
    // one cached Image for repeated requests of the same URL, so these objects are best treated as
    // shared and read-only.
    splashImage = Toolkit.getDefaultToolkit().getImage(splashURL);
    URL titleURL = Images.class.getResource("Images/title.jpg");
    titleImage = Toolkit.getDefaultToolkit().getImage(titleURL);
    URL companyLogoURL = Images.class.getResource("Images/companyLogo.gif");
    companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);
    // The application icon file feeds three fields: iconImage itself and the two 15 by 15 copies
    // made after the loading pass.
    URL iconURL = Images.class.getResource("Images/applicationIcon.gif");
    iconImage = Toolkit.getDefaultToolkit().getImage(iconURL);
    URL helpAboutURL = Images.class.getResource("Images/helpAbout.jpg");
    helpAboutImage = Toolkit.getDefaultToolkit().getImage(helpAboutURL);
    URL setupTitleURL = Images.class.getResource("Images/setupTitle.gif");
    setupTitleImage = Toolkit.getDefaultToolkit().getImage(setupTitleURL);
    URL closeURL = Images.class.getResource("Images/close.gif");
    closeImage = Toolkit.getDefaultToolkit().getImage(closeURL);
    URL clearURL = Images.class.getResource("Images/clear.gif");
    clearImage = Toolkit.getDefaultToolkit().getImage(clearURL);
    URL clearFilterURL = Images.class.getResource("Images/clearFilter.gif");
    clearFilterImage = Toolkit.getDefaultToolkit().getImage(clearFilterURL);
    URL findURL = Images.class.getResource("Images/find.gif");
    findImage = Toolkit.getDefaultToolkit().getImage(findURL);
    URL saveURL = Images.class.getResource("Images/save.gif");
    saveImage = Toolkit.getDefaultToolkit().getImage(saveURL);
    URL printURL = Images.class.getResource("Images/print.gif");
    printImage = Toolkit.getDefaultToolkit().getImage(printURL);
    URL previewURL = Images.class.getResource("Images/preview.gif");
    previewImage = Toolkit.getDefaultToolkit().getImage(previewURL);
    URL addURL = Images.class.getResource("Images/add.gif");
    addImage = Toolkit.getDefaultToolkit().getImage(addURL);
    URL deleteURL = Images.class.getResource("Images/delete.gif");
    deleteImage = Toolkit.getDefaultToolkit().getImage(deleteURL);
    // Read from contents.gif. This is the only Image in the method that is wrapped by more than
    // one ImageIcon.
    URL helpContentsURL = Images.class.getResource("Images/contents.gif");
    helpContentsImage = Toolkit.getDefaultToolkit().getImage(helpContentsURL);
    URL screenHelpURL = Images.class.getResource("Images/screenHelp.gif");
    screenHelpImage = Toolkit.getDefaultToolkit().getImage(screenHelpURL);
    URL excelURL = Images.class.getResource("Images/excel.gif");
    excelImage = Toolkit.getDefaultToolkit().getImage(excelURL);
    URL backURL = Images.class.getResource("Images/back.gif");
    backImage = Toolkit.getDefaultToolkit().getImage(backURL);
    URL forwardURL = Images.class.getResource("Images/forward.gif");
    forwardImage = Toolkit.getDefaultToolkit().getImage(forwardURL);
    // Resource names do not always follow field names. okayImage is read from ok.gif, tabImage
    // from menu.gif and wordLogoImage from word.gif. Renaming a file therefore means editing the
    // string here, while the field can keep its name.
    URL okayURL = Images.class.getResource("Images/ok.gif");
    okayImage = Toolkit.getDefaultToolkit().getImage(okayURL);
    URL cancelURL = Images.class.getResource("Images/cancel.gif");
    cancelImage = Toolkit.getDefaultToolkit().getImage(cancelURL);
    URL tabURL = Images.class.getResource("Images/menu.gif");
    tabImage = Toolkit.getDefaultToolkit().getImage(tabURL);
    URL moreURL = Images.class.getResource("Images/more.gif");
    moreImage = Toolkit.getDefaultToolkit().getImage(moreURL);
    URL selectURL = Images.class.getResource("Images/select.gif");
    selectImage = Toolkit.getDefaultToolkit().getImage(selectURL);
    URL modifyURL = Images.class.getResource("Images/modify.gif");
    modifyImage = Toolkit.getDefaultToolkit().getImage(modifyURL);
    URL wordLogoURL = Images.class.getResource("Images/word.gif");
    wordLogoImage = Toolkit.getDefaultToolkit().getImage(wordLogoURL);
    URL emailURL = Images.class.getResource("Images/email.gif");
    emailImage = Toolkit.getDefaultToolkit().getImage(emailURL);
    URL faxURL = Images.class.getResource("Images/fax.gif");
    faxImage = Toolkit.getDefaultToolkit().getImage(faxURL);
    URL openURL = Images.class.getResource("Images/open.gif");
    openImage = Toolkit.getDefaultToolkit().getImage(openURL);
    URL notesURL = Images.class.getResource("Images/notes.gif");
    notesImage = Toolkit.getDefaultToolkit().getImage(notesURL);
    URL webURL = Images.class.getResource("Images/web.gif");
    webImage = Toolkit.getDefaultToolkit().getImage(webURL);
    URL openHelpTopicsURL = Images.class.getResource("Images/openHelpTopics.gif");
    openHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(openHelpTopicsURL);
    URL closedHelpTopicsURL = Images.class.getResource("Images/closedHelpTopics.gif");
    closedHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(closedHelpTopicsURL);
    URL helpTopicURL = Images.class.getResource("Images/helpTopic.gif");
    helpTopicImage = Toolkit.getDefaultToolkit().getImage(helpTopicURL);
    URL licenseURL = Images.class.getResource("Images/license.gif");
    licenseImage = Toolkit.getDefaultToolkit().getImage(licenseURL);
    URL blankURL = Images.class.getResource("Images/blank.gif");
    blankImage = Toolkit.getDefaultToolkit().getImage(blankURL);
    URL searchURL = Images.class.getResource("Images/search.gif");
    searchImage = Toolkit.getDefaultToolkit().getImage(searchURL);
    URL upURL = Images.class.getResource("Images/up.gif");
    upImage = Toolkit.getDefaultToolkit().getImage(upURL);
    URL downURL = Images.class.getResource("Images/down.gif");
    downImage = Toolkit.getDefaultToolkit().getImage(downURL);
    URL firstURL = Images.class.getResource("Images/first.gif");
    firstImage = Toolkit.getDefaultToolkit().getImage(firstURL);
    URL lastURL = Images.class.getResource("Images/last.gif");
    lastImage = Toolkit.getDefaultToolkit().getImage(lastURL);
    URL previousURL = Images.class.getResource("Images/previous.gif");
    previousImage = Toolkit.getDefaultToolkit().getImage(previousURL);
    URL nextURL = Images.class.getResource("Images/next.gif");
    nextImage = Toolkit.getDefaultToolkit().getImage(nextURL);
    URL goURL = Images.class.getResource("Images/go.gif");
    goImage = Toolkit.getDefaultToolkit().getImage(goURL);
    URL chartURL = Images.class.getResource("Images/chart.gif");
    chartImage = Toolkit.getDefaultToolkit().getImage(chartURL);
    // The resource name must match the stored file exactly, and inside a jar that match is
    // case-sensitive. This all-lowercase name must keep its case even though the field uses camel
    // case.
    URL viewFullScreenURL = Images.class.getResource("Images/viewfullscreen.gif");
    viewFullScreenImage = Toolkit.getDefaultToolkit().getImage(viewFullScreenURL);
    URL databaseURL = Images.class.getResource("Images/database.gif");
    databaseImage = Toolkit.getDefaultToolkit().getImage(databaseURL);
    URL boldURL = Images.class.getResource("Images/bold.gif");
    boldImage = Toolkit.getDefaultToolkit().getImage(boldURL);
    URL italicURL = Images.class.getResource("Images/italic.gif");
    italicImage = Toolkit.getDefaultToolkit().getImage(italicURL);
    URL underlineURL = Images.class.getResource("Images/underline.gif");
    underlineImage = Toolkit.getDefaultToolkit().getImage(underlineURL);
    URL subscriptURL = Images.class.getResource("Images/subscript.gif");
    subscriptImage = Toolkit.getDefaultToolkit().getImage(subscriptURL);
    URL superscriptURL = Images.class.getResource("Images/superscript.gif");
    superscriptImage = Toolkit.getDefaultToolkit().getImage(superscriptURL);
    URL onLightGreenURL = Images.class.getResource("Images/onLightGreen.gif");
    onLightGreenImage = Toolkit.getDefaultToolkit().getImage(onLightGreenURL);
    URL onLightRedURL = Images.class.getResource("Images/onLightRed.gif");
    onLightRedImage = Toolkit.getDefaultToolkit().getImage(onLightRedURL);
    URL offLightURL = Images.class.getResource("Images/offLight.gif");
    offLightImage = Toolkit.getDefaultToolkit().getImage(offLightURL);
    URL cutURL = Images.class.getResource("Images/cut.gif");
    cutImage = Toolkit.getDefaultToolkit().getImage(cutURL);
    URL copyURL = Images.class.getResource("Images/copy.gif");
    copyImage = Toolkit.getDefaultToolkit().getImage(copyURL);
    URL pasteURL = Images.class.getResource("Images/paste.gif");
    pasteImage = Toolkit.getDefaultToolkit().getImage(pasteURL);
    URL checkedURL = Images.class.getResource("Images/checked.gif");
    checkedImage = Toolkit.getDefaultToolkit().getImage(checkedURL);
    URL uncheckedURL = Images.class.getResource("Images/unchecked.gif");
    uncheckedImage = Toolkit.getDefaultToolkit().getImage(uncheckedURL);
    URL emailReplyURL = Images.class.getResource("Images/emailReply.gif");
    emailReplyImage = Toolkit.getDefaultToolkit().getImage(emailReplyURL);
    URL emailReplyAllURL = Images.class.getResource("Images/emailReplyAll.gif");
    emailReplyAllImage = Toolkit.getDefaultToolkit().getImage(emailReplyAllURL);
    URL emailForwardURL = Images.class.getResource("Images/emailForward.gif");
    emailForwardImage = Toolkit.getDefaultToolkit().getImage(emailForwardURL);
    URL folderOpenURL = Images.class.getResource("Images/folderOpen.gif");
    folderOpenImage = Toolkit.getDefaultToolkit().getImage(folderOpenURL);
    URL folderClosedURL = Images.class.getResource("Images/folderClosed.gif");
    folderClosedImage = Toolkit.getDefaultToolkit().getImage(folderClosedURL);
    URL infoURL = Images.class.getResource("Images/info.gif");
    infoImage = Toolkit.getDefaultToolkit().getImage(infoURL);
    // The calendar and flag pictures that follow are JPEG files rather than GIF. Toolkit.getImage
    // handles both formats, so a file's format shows up only in its name within these strings.
    URL calendarURL = Images.class.getResource("Images/calendar.jpg");
    calendarImage = Toolkit.getDefaultToolkit().getImage(calendarURL);
    URL flagHeaderURL = Images.class.getResource("Images/flagHeader.jpg");
    flagHeaderImage = Toolkit.getDefaultToolkit().getImage(flagHeaderURL);
    URL flagURL = Images.class.getResource("Images/flag.jpg");
    flagImage = Toolkit.getDefaultToolkit().getImage(flagURL);
    URL flagBlueURL = Images.class.getResource("Images/flagBlue.jpg");
    flagBlueImage = Toolkit.getDefaultToolkit().getImage(flagBlueURL);
    URL flagGreenURL = Images.class.getResource("Images/flagGreen.jpg");
    flagGreenImage = Toolkit.getDefaultToolkit().getImage(flagGreenURL);
    URL flagOrangeURL = Images.class.getResource("Images/flagOrange.jpg");
    flagOrangeImage = Toolkit.getDefaultToolkit().getImage(flagOrangeURL);
    URL flagPurpleURL = Images.class.getResource("Images/flagPurple.jpg");
    flagPurpleImage = Toolkit.getDefaultToolkit().getImage(flagPurpleURL);
    URL flagRedURL = Images.class.getResource("Images/flagRed.jpg");
    flagRedImage = Toolkit.getDefaultToolkit().getImage(flagRedURL);
    URL flagYellowURL = Images.class.getResource("Images/flagYellow.jpg");
    flagYellowImage = Toolkit.getDefaultToolkit().getImage(flagYellowURL);

    // The scaled copies are derived only after every file is fetched, because they read findImage
    // and iconImage, which must already be assigned. getScaledInstance returns a new Image that is
    // produced lazily at the requested width and height. Since both are given as 12, the find
    // picture comes out 12 by 12 pixels whatever its original shape. SCALE_SMOOTH favours quality
    // of the result over speed of scaling.
    smallFindImage = findImage.getScaledInstance(12, 12, Image.SCALE_SMOOTH);
    // smallAboutImage and smallIconImage come from the same call on the same source. They show
    // identical 15 by 15 pictures but are distinct Image objects, so either can be replaced
    // without touching the other.
    smallAboutImage = iconImage.getScaledInstance(15, 15, Image.SCALE_SMOOTH);
    smallIconImage = iconImage.getScaledInstance(15, 15, Image.SCALE_SMOOTH);

    // Each ImageIcon constructor tracks its image until loading has completed or failed. This
    // block is therefore where the resource files are actually read and decoded, and every file
    // wrapped here adds to the time loadImages takes.
    titleIcon = new ImageIcon(titleImage);
    companyLogoIcon = new ImageIcon(companyLogoImage);
    iconIcon = new ImageIcon(iconImage);
    // The scaled Images are wrapped the same way as the rest. Loading them here also carries out
    // the scaling requested above, so smallIconIcon reports 15 for both its width and height, and
    // smallFindIcon reports 12.
    smallIconIcon = new ImageIcon(smallIconImage);
    helpAboutIcon = new ImageIcon(helpAboutImage);
    smallAboutIcon = new ImageIcon(smallAboutImage);
    setupTitleIcon = new ImageIcon(setupTitleImage);
    contentsIcon = new ImageIcon(helpContentsImage);
    closeIcon = new ImageIcon(closeImage);
    backIcon = new ImageIcon(backImage);
    forwardIcon = new ImageIcon(forwardImage);
    okayIcon = new ImageIcon(okayImage);
    cancelIcon = new ImageIcon(cancelImage);
    tabIcon = new ImageIcon(tabImage);
    moreIcon = new ImageIcon(moreImage);
    clearIcon = new ImageIcon(clearImage);
    clearFilterIcon = new ImageIcon(clearFilterImage);
    findIcon = new ImageIcon(findImage);
    smallFindIcon = new ImageIcon(smallFindImage);
    saveIcon = new ImageIcon(saveImage);
    addIcon = new ImageIcon(addImage);
    deleteIcon = new ImageIcon(deleteImage);
    // A second wrapper around the same helpContentsImage that contentsIcon already uses; both
    // icons show the picture from contents.gif.
    helpContentsIcon = new ImageIcon(helpContentsImage);
    screenHelpIcon = new ImageIcon(screenHelpImage);
    printIcon = new ImageIcon(printImage);
    previewIcon = new ImageIcon(previewImage);
    selectIcon = new ImageIcon(selectImage);
    modifyIcon = new ImageIcon(modifyImage);
    wordLogoIcon = new ImageIcon(wordLogoImage);
    excelIcon = new ImageIcon(excelImage);
    emailIcon = new ImageIcon(emailImage);
    faxIcon = new ImageIcon(faxImage);
    openIcon = new ImageIcon(openImage);
    notesIcon = new ImageIcon(notesImage);
    webIcon = new ImageIcon(webImage);
    openHelpTopicsIcon = new ImageIcon(openHelpTopicsImage);
    closedHelpTopicsIcon = new ImageIcon(closedHelpTopicsImage);
    helpTopicIcon = new ImageIcon(helpTopicImage);
    licenseIcon = new ImageIcon(licenseImage);
    blankIcon = new ImageIcon(blankImage);
    searchIcon = new ImageIcon(searchImage);
    upIcon = new ImageIcon(upImage);
    downIcon = new ImageIcon(downImage);
    firstIcon = new ImageIcon(firstImage);
    lastIcon = new ImageIcon(lastImage);
    previousIcon = new ImageIcon(previousImage);
    nextIcon = new ImageIcon(nextImage);
    goIcon = new ImageIcon(goImage);
    chartIcon = new ImageIcon(chartImage);
    viewFullScreenIcon = new ImageIcon(viewFullScreenImage);
    databaseIcon = new ImageIcon(databaseImage);
    boldIcon = new ImageIcon(boldImage);
    italicIcon = new ImageIcon(italicImage);
    underlineIcon = new ImageIcon(underlineImage);
    subscriptIcon = new ImageIcon(subscriptImage);
    superscriptIcon = new ImageIcon(superscriptImage);
    onLightGreenIcon = new ImageIcon(onLightGreenImage);
    onLightRedIcon = new ImageIcon(onLightRedImage);
    offLightIcon = new ImageIcon(offLightImage);
    cutIcon = new ImageIcon(cutImage);
    copyIcon = new ImageIcon(copyImage);
    pasteIcon = new ImageIcon(pasteImage);
    checkedIcon = new ImageIcon(checkedImage);
    uncheckedIcon = new ImageIcon(uncheckedImage);
    emailReplyIcon = new ImageIcon(emailReplyImage);
    emailReplyAllIcon = new ImageIcon(emailReplyAllImage);
    emailForwardIcon = new ImageIcon(emailForwardImage);
    folderOpenIcon = new ImageIcon(folderOpenImage);
    folderClosedIcon = new ImageIcon(folderClosedImage);
    infoIcon = new ImageIcon(infoImage);
    // Icons for the JPEG pictures are built last, but the order within this pass only decides when
    // each file gets decoded, not what any field ends up holding. Any wrap may move as long as it
    // stays after the assignment of its Image.
    calendarIcon = new ImageIcon(calendarImage);
    flagHeaderIcon = new ImageIcon(flagHeaderImage);
    flagIcon = new ImageIcon(flagImage);
    flagBlueIcon = new ImageIcon(flagBlueImage);
    flagGreenIcon = new ImageIcon(flagGreenImage);
    flagOrangeIcon = new ImageIcon(flagOrangeImage);
    flagPurpleIcon = new ImageIcon(flagPurpleImage);
    flagRedIcon = new ImageIcon(flagRedImage);
    // After this assignment every field of the class has been set, so callers may read any of them
    // once loadImages returns.
    flagYellowIcon = new ImageIcon(flagYellowImage);
  }
}
