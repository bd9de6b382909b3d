/*
 * Builds a fixed set of story quiz rounds by pairing thirty animal friends with ten everyday
 * moments. Each round joins a friend's emoji, title and name with a moment's scene, caption and
 * answer options, and carries both art keys. Only the combined rounds list is public; the friend
 * and moment data stay private.
 */
package com.eldevan.starsprout.ui.games

/**
 * As a Kotlin object this is created once, so rounds is built a single time on first use and then
 * shared.
 */
object ChineseStoryLibrary {
    /**
     * Keys are not unique: the last ten friends reuse animals of earlier friends, so two entries
     * use rabbit.
     */
    private data class Friend(
        val name: String,
        val portrait: String,
        val title: String,
        val artKey: String
    )

    /**
     * As listed here, every moment has three choices and its answer is always the first of them.
     */
    private data class Moment(
        val scene: String,
        val caption: String,
        val answer: String,
        val choices: List<String>,
        val artKey: String
    )

    /**
     * List order fixes round order: rounds holds 300 entries, ten per friend, so index i pairs
     * friend i / 10 with moment i % 10, and index 23 gives the third friend with the fourth
     * moment.
     */
    private val friends = listOf(
        Friend("乐乐", "🐻", "雨衣小熊", "bear"),
        Friend("朵朵", "🐰", "月光胡萝卜", "rabbit"),
        Friend("圆圆", "🐱", "会唱歌的风铃", "cat"),
        Friend("豆豆", "🐶", "公园里的红球", "dog"),
        Friend("果果", "🦊", "小狐狸的种子", "fox"),
        Friend("松松", "🐿️", "松果邮局", "squirrel"),
        Friend("安安", "🐼", "竹林生日会", "panda"),
        Friend("芽芽", "🦌", "森林的彩虹", "deer"),
        Friend("星星", "🐘", "大耳朵的礼物", "elephant"),
        Friend("泡泡", "🦆", "池塘小船", "duck"),
        Friend("天天", "🐦", "屋檐下的鸟窝", "bird"),
        Friend("蓝蓝", "🐬", "海里的泡泡灯", "dolphin"),
        Friend("跳跳", "🐸", "荷叶音乐会", "frog"),
        Friend("甜甜", "🐝", "花园蜂蜜罐", "bee"),
        Friend("慢慢", "🐢", "慢慢的远足", "turtle"),
        Friend("绵绵", "🐑", "云朵毛衣", "sheep"),
        Friend("奔奔", "🐴", "风车山坡", "horse"),
        Friend("阳阳", "🦁", "勇敢的小狮子", "lion"),
        Friend("冰冰", "🐧", "雪地里的围巾", "penguin"),
        Friend("海海", "🐳", "鲸鱼的星星", "whale"),
        Friend("晶晶", "🐰", "会发光的露珠", "rabbit"),
        Friend("米米", "🐱", "云端小邮差", "cat"),
        Friend("桃桃", "🦊", "藏在树洞里的歌", "fox"),
        Friend("露露", "🐿️", "橡果小火车", "squirrel"),
        Friend("团团", "🐼", "竹叶风筝", "panda"),
        Friend("彩彩", "🦌", "会跳舞的溪水", "deer"),
        Friend("点点", "🐘", "星光洒水壶", "elephant"),
        Friend("糖糖", "🦆", "荷塘月亮船", "duck"),
        Friend("小羽", "🐦", "借来的蓝羽毛", "bird"),
        Friend("贝贝", "🐬", "珊瑚城的铃声", "dolphin")
    )

    /**
     * A round's scene line is the friend's portrait, two spaces, then the moment's emoji. Its
     * prompt is the title in book marks, then the name followed directly by the caption, e.g.
     * 《雨衣小熊》：乐乐在花坛边发现一粒小种子，想让它发芽。
     */
    private val moments = listOf(
        Moment("🌱🌤️", "在花坛边发现一粒小种子，想让它发芽。", "浇水晒太阳", listOf("浇水晒太阳", "放进冰箱", "踩一踩"), "scene_seed"),
        Moment("🌧️☂️", "听见雨点落下来，和好朋友共撑一把蓝雨伞。", "撑伞避雨", listOf("撑伞避雨", "把伞当风筝", "躲到水坑里"), "scene_rain"),
        Moment("🍪🧺", "发现朋友没有点心，就把篮子里的饼干分给大家。", "分享点心", listOf("分享点心", "全都藏起来", "把饼干扔掉"), "scene_share"),
        Moment("🧸🪑", "玩具卡在长椅后面够不着，猫头鹰老师温柔地来帮忙。", "请大人帮忙", listOf("请大人帮忙", "爬高高去拿", "用力踢长椅"), "scene_help"),
        Moment("🧩🔎", "拼图只差最后一块，仔细一看，它正在桌子下面闪光。", "仔细找一找", listOf("仔细找一找", "把拼图撕掉", "闭眼乱猜"), "scene_puzzle"),
        Moment("🖍️🖐️", "画完花朵，手上沾满颜料，一起用香香的泡泡洗干净。", "先洗干净", listOf("先洗干净", "擦在墙上", "揉揉眼睛"), "scene_wash"),
        Moment("🧭👫", "小羊找不到家人，小伙伴陪它去找猫头鹰老师。", "陪朋友找老师", listOf("陪朋友找老师", "自己跑很远", "假装没看见"), "scene_lost"),
        Moment("🎂🎈", "朋友的生日快到了，大家一起挂彩旗、摆鲜花和气球。", "一起布置生日桌", listOf("一起布置生日桌", "把气球踩破", "躲到门后"), "scene_birthday"),
        Moment("🐦🪽", "树下的小鸟翅膀受伤了，老师把它轻轻放进软篮子里休息。", "告诉老师照顾它", listOf("告诉老师照顾它", "把它抛上天空", "拿它开玩笑"), "scene_birdcare"),
        Moment("📚🌙", "夜深了，读完的故事书被轻轻放回星光书架。", "轻轻放回书架", listOf("轻轻放回书架", "把书塞进水里", "撕下书页"), "scene_library")
    )

    /**
     * Every friend paired with every moment, in friend order.
     */
    val rounds: List<FinalChoiceRound> = friends.flatMap { friend ->
        moments.map { moment ->
            FinalChoiceRound(
                friend.portrait + "  " + moment.scene,
                "《${friend.title}》：${friend.name}${moment.caption}",
                friend.artKey,
                moment.answer,
                moment.choices,
                moment.artKey
            )
        }
    }
}
