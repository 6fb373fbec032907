/*
 * Holds the Vietnamese UI texts as static methods, each returning a literal, so callers fetch a
 * text where they use it. The methods are grouped by screen: buttons, waiting and errors, main
 * menu, password change, battle, shop, lists, friends and mail, and clan. The methods that return
 * arrays build a new array on every call, so a caller may change the array it gets without
 * affecting the next caller. Some texts recur under different names, such as Vật phẩm, Đặc biệt
 * and Thành viên.
 */
package unnamed;

/**
 * The table of UI texts, in Vietnamese. A text used in two senses has a name for each (special,
 * specialItemsLabel). The clan tab labels are two short lines each, drawn in cells about 40 pixels wide.
 */
public final class Strings {

    // buttons
    public static String ok() { return "OK"; }
    /**
     * There are two acceptance labels: ok() is the short OK and confirmLabel() is the Vietnamese
     * word. TextInputDialog fills an empty left command with ok() and an empty right command with
     * cancel().
     */
    public static String confirmLabel() { return "Đồng ý"; }
    public static String cancel() { return "Hủy"; }
    public static String closeLabel() { return "Đóng"; }
    public static String yes() { return "Có"; }
    public static String no() { return "Không"; }
    public static String backLabel() { return "Quay lại"; }
    public static String exitLabel() { return "Thoát"; }
    public static String selectLabel() { return "Chọn"; }
    public static String getNextLabel() { return "Tiếp"; }
    public static String getDoneLabel() { return "Xong"; }
    public static String menuLabel() { return "Menu"; }
    public static String textOpen() { return "Mở"; }
    public static String goText() { return "Vào"; }
    public static String viewText() { return "Xem"; }
    public static String details() { return "Chi tiết"; }

    // waiting and errors
    public static String getConnectingText() { return "Đang kết nối..."; }
    public static String loginPopupText() { return "Đang đăng nhập..."; }
    public static String loadingText() { return "Đang tải..."; }
    public static String pleaseWait() { return "Vui lòng chờ..."; }
    public static String processingText() { return "Đang xử lý..."; }
    /**
     * This is the generic failure notice, ending with a request to try again; serverListFailed is
     * the notice for a server list that could not be fetched.
     */
    public static String getErrorMessage() { return "Có lỗi xảy ra, vui lòng thử lại."; }
    public static String serverListFailed() { return "Không tải được danh sách máy chủ. Vui lòng kiểm tra kết nối mạng và thử lại."; }
    /**
     * The three exit questions differ only in what is being left: the creation screen, the whole
     * game or a running match.
     */
    public static String leaveCreationQuestion() { return "Bạn có muốn thoát không?"; }
    public static String exitQuestion() { return "Bạn có muốn thoát game không?"; }
    public static String leaveMatchQuestion() { return "Bạn có muốn rời trận đấu không?"; }

    // main menu
    public static String battleTitle() { return "Trận đấu"; }
    public static String shopTitle() { return "Cửa hàng"; }
    public static String rankTitle() { return "Cộng đồng"; }
    public static String clubTitle() { return "Tiện ích"; }
    public static String helpTitle() { return "Trợ giúp"; }
    /**
     * itemsLabel and shopItemsLabel return the same word, as do special() and specialItemsLabel();
     * changing one of a pair leaves the other as it is.
     */
    public static String equipmentLabel() { return "Trang bị"; }
    public static String itemsLabel() { return "Vật phẩm"; }
    public static String quickPlayLabel() { return "Chơi nhanh"; }
    public static String friendsLabel() { return "Bạn bè"; }
    public static String messagesLabel() { return "Tin nhắn"; }
    public static String settingsLabel() { return "Cài đặt"; }
    public static String shopItemsLabel() { return "Vật phẩm"; }
    public static String specialItemsLabel() { return "Đặc biệt"; }
    public static String findRoomLabel() { return "Tìm phòng"; }
    /**
     * Index 0 is the high setting and index 1 the low one.
     */
    public static String[] graphicsLevels() { return new String[] {"Cao", "Thấp"}; }

    // password change
    public static String changePasswordLabel() { return "Đổi mật khẩu"; }
    public static String oldPasswordPrompt() { return "Nhập mật khẩu cũ"; }
    public static String newPasswordPrompt() { return "Nhập mật khẩu mới"; }
    public static String confirmPasswordPrompt() { return "Nhập lại mật khẩu mới"; }
    /**
     * The empty-field notices and the mismatch notice end with a full stop, and AccountJobsTest
     * waits for the oldPasswordEmpty and passwordMismatch texts exactly, so editing them breaks
     * those tests.
     */
    public static String oldPasswordEmpty() { return "Bạn chưa nhập mật khẩu cũ."; }
    public static String newPasswordEmpty() { return "Bạn chưa nhập mật khẩu mới."; }
    public static String confirmPasswordEmpty() { return "Bạn chưa nhập lại mật khẩu mới."; }
    public static String passwordMismatch() { return "Mật khẩu nhập lại không khớp."; }

    // battle
    public static String skip() { return "Bỏ lượt"; }
    public static String special() { return "Đặc biệt"; }
    public static String win() { return "Thắng"; }
    public static String lose() { return "Thua"; }
    public static String drawResult() { return "Hòa"; }
    /**
     * moneySuffix starts with a space so it can follow a number directly, e.g. 500 then this gives
     * 500 xu; xuUnit has no space.
     */
    public static String moneySuffix() { return " xu"; }
    public static String cameraHint() { return "Chế độ camera"; }
    public static String textYourTurn() { return "Đến lượt bạn!"; }
    public static String hintFirst() { return "Dùng phím trái, phải để di chuyển; phím lên, xuống để chỉnh góc bắn."; }
    public static String hintSecond() { return "Giữ phím 5 để tích lực, thả ra để bắn."; }
    public static String hintThird() { return "Hãy xem hướng gió trước khi bắn!"; }

    // shop and money
    public static String buyText() { return "Mua"; }
    public static String byXuText() { return "bằng xu"; }
    public static String byGemText() { return "bằng ngọc"; }
    public static String xuUnit() { return "xu"; }
    public static String gemUnit() { return "ngọc"; }
    /**
     * The confirmation comes in three pieces. The prefix ends with a space, and the middle and
     * suffix start with one, so joining prefix, an item name, middle, a price and suffix reads as
     * one sentence with no extra spacing.
     */
    public static String buyConfirmPrefix() { return "Bạn có muốn mua "; }
    public static String buyConfirmMiddle() { return " với giá "; }
    public static String buyConfirmSuffix() { return " không?"; }
    /**
     * These are single-letter unit marks with no leading space.
     */
    public static String getMillionUnit() { return "M"; }
    public static String getBillionUnit() { return "B"; }
    public static String chooseIconTitle() { return "Chọn biểu tượng"; }
    public static String luongUnit() { return "lượng"; }
    public static String freeLabel() { return "Miễn phí"; }

    // lists
    public static String emptyListText() { return "Danh sách trống"; }
    public static String getPrevPageHint() { return "Kéo thêm để xem trang trước"; }
    public static String getNextPageHint() { return "Kéo thêm để xem trang sau"; }
    public static String levelLabel() { return "Cấp"; }
    public static String pointsLabel() { return "Điểm"; }
    public static String pageLabel() { return "Trang"; }
    public static String progressLabel() { return "Tiến độ"; }
    public static String noInfoText() { return "Chưa có thông tin"; }
    public static String noSelectionText() { return "Chưa chọn người chơi"; }
    public static String mailboxTitle() { return "Hộp thư"; }
    public static String requestSentText() { return "Đã gửi yêu cầu."; }
    public static String emptyTextWarning() { return "Bạn chưa nhập nội dung."; }

    // friends, mail and chat
    public static String addFriendText() { return "Kết bạn"; }
    public static String removeFriendText() { return "Xóa bạn"; }
    /**
     * Unlike the buy-confirmation pieces, the friend prefix and suffix carry no space at their
     * joining edges, so the caller must add the spaces around whatever goes between them.
     */
    public static String textFriendPrefix() { return "Bạn đã mời"; }
    public static String textFriendSuffix() { return "kết bạn."; }
    public static String textNotFound() { return "Không tìm thấy người chơi này."; }
    public static String textRequestSent() { return "Đã gửi lời mời."; }
    public static String replyText() { return "Trả lời"; }
    public static String deleteText() { return "Xóa"; }
    public static String deleteAllText() { return "Xóa hết"; }
    /**
     * systemSuffix puts its own parentheses around its word; durationSuffix is the bare word for
     * ago.
     */
    public static String systemSuffix() { return "(hệ thống)"; }
    public static String durationSuffix() { return "trước"; }
    public static String joinText() { return "Vào khu"; }
    public static String statusLabel() { return "Trạng thái"; }

    // clan
    public static String findClan() { return "Tìm biệt đội"; }
    public static String findClanHint() { return "Đang tìm biệt đội..."; }
    public static String noClanFoundText() { return "Không tìm thấy biệt đội nào"; }
    public static String member() { return "Thành viên"; }
    public static String listTitlePrefix() { return "Biệt đội"; }
    public static String applyToJoin() { return "Xin gia nhập"; }
    /**
     * memberConfirmPrefix ends with a space so a clan name can follow it directly; it has no
     * matching suffix.
     */
    public static String memberConfirmPrefix() { return "Bạn muốn xin gia nhập biệt đội "; }
    public static String joinRequestText() { return "Xin gia nhập biệt đội"; }
    public static String contributeLabel() { return "Góp"; }
    public static String approveLabel() { return "Duyệt"; }
    public static String refuseText() { return "Từ chối"; }
    public static String foundedLabel() { return "Ngày lập"; }
    public static String contributionLabel() { return "Cống hiến"; }
    public static String joinedSince() { return "Gia nhập"; }
    /**
     * memberRoleName and member() return the same text but are separate methods, so either can
     * change without the other.
     */
    public static String leaderRoleName() { return "Đội trưởng"; }
    public static String memberRoleName() { return "Thành viên"; }
    public static String handOverLabel() { return "Nhường chức"; }
    public static String promoteLabel() { return "Thăng chức"; }
    public static String demoteLabel() { return "Giáng chức"; }
    public static String kickLabel() { return "Đuổi khỏi đội"; }
    public static String clanSearchPrompt() { return "Nhập tên biệt đội cần tìm"; }
    public static String createClanQuestion() { return "Bạn có muốn lập biệt đội mới không?"; }
    public static String clanNamePrompt() { return "Nhập tên biệt đội"; }
    public static String clanNameEmpty() { return "Bạn chưa nhập tên biệt đội."; }
    public static String clanMessagePrompt() { return "Nhập tin nhắn gửi biệt đội"; }
    public static String sloganPrompt() { return "Nhập khẩu hiệu mới của biệt đội"; }
    /**
     * Each tab label is a two-element array, and the first element is the top line.
     */
    public static String[] findClanTab() { return new String[] {"Tìm", "đội"}; }
    public static String[] createClanTab() { return new String[] {"Lập", "đội"}; }
    public static String[] applyTab() { return new String[] {"Xin", "vào"}; }
    public static String[] sendMessageTab() { return new String[] {"Gửi", "tin"}; }
    public static String[] membersTab() { return new String[] {"Thành", "viên"}; }
    public static String[] messagesTab() { return new String[] {"Tin", "nhắn"}; }
    public static String[] leaveClanTab() { return new String[] {"Rời", "đội"}; }
    public static String[] sloganTab() { return new String[] {"Khẩu", "hiệu"}; }
    public static String[] iconTab() { return new String[] {"Biểu", "tượng"}; }
    /**
     * These are four short lines already broken for display, meant to be drawn in order as one
     * message.
     */
    public static String[] noMembersLines() {
        return new String[] {"Biệt đội chưa có", "thành viên nào khác.", "Hãy mời bạn bè", "cùng tham gia!"};
    }
}
