/*
 * Stand-in for the spreada ZHConverter library (no served package has it): converts Simplified
 * Chinese to Traditional one character at a time, by a character map that covers the shipped data.
 */
package com.spreada.utils.chinese;

import android.content.Context;

import java.util.HashMap;

public class ZHConverter {
	public static final int TRADITIONAL = 0;

	// Each character of SIMPLE stands at the same index as its Traditional form in TRADITIONAL.
	static final String SIMPLE = "画蛇添足马龙鸟鱼见东车门问说话书学习专业丛为义乐乘习乡书买乱争亏云亚产亲亿仅从仓仪们价众优伙会伟传伤伦伪体余佣侠侣侦侧侨债倾偿储儿兑兰关兴养兽内冈册写军农冯冲决况冻净凉减凑凤凭凯击凿刍划则刚创删别刮制刹剂剑剧劝办务动励劲劳势勋匀华协单卖卢卫却厂厅历压厌厕厢厦厨县参双发变叙叠叶号叹吁后吓吕吗吨听启吴呐员呛呜咏响哑哗唤啧啬喷嗳嘱团园围图圆圣场块坚坛坝坞坟坠垄垒垦墙壮声壳处备复够头夸夹夺奋奖妆妇妈娱娄婴孙宁宝实宠审宪宫宽宾对寻导寿将尔尘尝层届属岁岂岗岛岭峡币帅师帐带帮帱干并广庄庆库应庙废开异弃张弥弯弹强归当录彻径忆忧怀态怜总恋恒恳恶恼悦悬惊惧惨惩惫惭惮惯愤愿慑懒戏战户扑执扩扫扬扰抚抛抢护报担拟拢拥拦拨择挂挚挠挡挣挤挥捞损捡换据掳掷揽搀摄摆摇摊撑撵擞攒敌敛数斋斗断无旧时旷昙昼显晋晒晓晕暂术机杀杂权条来杨极构枪柜标栈栋栏树样桥档梦检棂椭楼欢欧欲残毁毕毙气汇汉汤沟没沦沧沪泪泽洁洒浅浆浇浊测济浑浓涂涛涝润涨涩渊渐渔温湾湿溃满滚滞滤滥滩澜灭灯灵灾灿炉点炼烁烂烛烟烦烧热焕爱爷牵犹狭狮独狱猎猪猫献环现玛珑球琐瑶电画畅疗疮疯痒痴瘫癞皱盏监盖盘眯睁着矫矿码砖础硕确碍礼祸离种积称税稳穷窃窍窑竞笔笋笼筑筛签简篮类粮紧纠红纤约级纪纬纯纱纲纳纵纷纸纹纺线练组细织终绍经绑结绕绘给络绝统继绩续绳维绵综绿缓编缘缠缩缴网罗罚罢职联聪肃肠肤肾肿胀胁胆胜胶脉脏脑脚脱脸腊舍舰艰艺节芦苍苏茎荐荡荣药莱获莹营萧萨蓝虑虚虫虽虾蚀蚁蚂蛮补衬袄装裤见观规视览觉誉计订认讥讨让训议讯记讲讳讶许论设访证评识诉诊词译试诗诚话诞询该详诫语误诱说请诸诺读课谁调谅谈谊谋谎谐谓谜谢谣谦谨谱贝贞负贡财责贤败货质贩贪贫购贯贵贷贸费贺贼资赋赌赏赐赔赖赚赛赞赠赵赶趋跃践踪躯车轨轩转轮软轰轻载较辅辆辈辉辑输辖辞辩边辽达迁过迈运还这进远违连迟迹适选逊递逻遗遥邓邮邻郑酝酱释里鉴针钓钟钢钥钱钻铁铃铅银铺链销锁锅锋错锡锣锤锦键镇镜长门闪闭问闯闲间闷闹闻阀阁阅阔队阳阴阵阶际陆陈陕险随隐隶难雏雾静韦韩页顶顷项顺须顾顿颁颂预领颇频颗题颜额风飞饥饭饮饰饱饲饼馆首驱驳驴驶驹驻驾验骂骄骆骏骑骗骚骤髅鲁鲜鳞鸡鸣鸿鹅鹤麦黄齐齿龄龙龟万与丢两严个临丽么于仆准刘卧国壶峥嵘桩盗瞒竖筜筼绣耻触讷诛谲轼钝钩铛锯锻颈鳖游举";
	static final String TRADITIONAL_CHARS = "畫蛇添足馬龍鳥魚見東車門問說話書學習專業叢為義樂乘習鄉書買亂爭虧雲亞產親億僅從倉儀們價眾優夥會偉傳傷倫偽體餘傭俠侶偵側僑債傾償儲兒兌蘭關興養獸內岡冊寫軍農馮衝決況凍淨涼減湊鳳憑凱擊鑿芻劃則剛創刪別颳製剎劑劍劇勸辦務動勵勁勞勢勳勻華協單賣盧衛卻廠廳歷壓厭廁廂廈廚縣參雙發變敘疊葉號嘆籲後嚇呂嗎噸聽啟吳吶員嗆嗚詠響啞嘩喚嘖嗇噴噯囑團園圍圖圓聖場塊堅壇壩塢墳墜壟壘墾牆壯聲殼處備復夠頭誇夾奪奮獎妝婦媽娛婁嬰孫寧寶實寵審憲宮寬賓對尋導壽將爾塵嘗層屆屬歲豈崗島嶺峽幣帥師帳帶幫幬幹並廣莊慶庫應廟廢開異棄張彌彎彈強歸當錄徹徑憶憂懷態憐總戀恆懇惡惱悅懸驚懼慘懲憊慚憚慣憤願懾懶戲戰戶撲執擴掃揚擾撫拋搶護報擔擬攏擁攔撥擇掛摯撓擋掙擠揮撈損撿換據擄擲攬攙攝擺搖攤撐攆擻攢敵斂數齋鬥斷無舊時曠曇晝顯晉曬曉暈暫術機殺雜權條來楊極構槍櫃標棧棟欄樹樣橋檔夢檢欞橢樓歡歐慾殘毀畢斃氣匯漢湯溝沒淪滄滬淚澤潔灑淺漿澆濁測濟渾濃塗濤澇潤漲澀淵漸漁溫灣濕潰滿滾滯濾濫灘瀾滅燈靈災燦爐點煉爍爛燭煙煩燒熱煥愛爺牽猶狹獅獨獄獵豬貓獻環現瑪瓏球瑣瑤電畫暢療瘡瘋癢癡癱癩皺盞監蓋盤瞇睜著矯礦碼磚礎碩確礙禮禍離種積稱稅穩窮竊竅窯競筆筍籠築篩簽簡籃類糧緊糾紅纖約級紀緯純紗綱納縱紛紙紋紡線練組細織終紹經綁結繞繪給絡絕統繼績續繩維綿綜綠緩編緣纏縮繳網羅罰罷職聯聰肅腸膚腎腫脹脅膽勝膠脈臟腦腳脫臉臘捨艦艱藝節蘆蒼蘇莖薦蕩榮藥萊獲瑩營蕭薩藍慮虛蟲雖蝦蝕蟻螞蠻補襯襖裝褲見觀規視覽覺譽計訂認譏討讓訓議訊記講諱訝許論設訪證評識訴診詞譯試詩誠話誕詢該詳誡語誤誘說請諸諾讀課誰調諒談誼謀謊諧謂謎謝謠謙謹譜貝貞負貢財責賢敗貨質販貪貧購貫貴貸貿費賀賊資賦賭賞賜賠賴賺賽贊贈趙趕趨躍踐蹤軀車軌軒轉輪軟轟輕載較輔輛輩輝輯輸轄辭辯邊遼達遷過邁運還這進遠違連遲跡適選遜遞邏遺遙鄧郵鄰鄭醞醬釋裡鑒針釣鐘鋼鑰錢鑽鐵鈴鉛銀鋪鏈銷鎖鍋鋒錯錫鑼錘錦鍵鎮鏡長門閃閉問闖閒間悶鬧聞閥閣閱闊隊陽陰陣階際陸陳陝險隨隱隸難雛霧靜韋韓頁頂頃項順須顧頓頒頌預領頗頻顆題顏額風飛飢飯飲飾飽飼餅館首驅駁驢駛駒駐駕驗罵驕駱駿騎騙騷驟髏魯鮮鱗雞鳴鴻鵝鶴麥黃齊齒齡龍龜萬與丟兩嚴個臨麗麼於僕準劉臥國壺崢嶸樁盜瞞豎簹篔繡恥觸訥誅譎軾鈍鉤鐺鋸鍛頸鱉遊舉";

	static HashMap<Character, Character> sMap;

	static synchronized HashMap<Character, Character> map() {
		if (sMap == null) {
			sMap = new HashMap<>();
			for (int i = 0; i < SIMPLE.length(); i++) {
				sMap.put(SIMPLE.charAt(i), TRADITIONAL_CHARS.charAt(i));
			}
		}
		return sMap;
	}

	/**
	 * type 0 (TRADITIONAL) turns Simplified text into Traditional; any other type leaves it as is.
	 */
	public static String convert(Context context, String text, int type) {
		// Any type but TRADITIONAL returns the text unchanged in this stub, unlike ZHConverter,
		// whose SIMPLIFIED (1) turns Traditional into Simplified.
		if (text == null || type != TRADITIONAL) {
			return text;
		}
		HashMap<Character, Character> map = map();
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			Character t = map.get(c);
			sb.append(t == null ? c : t);
		}
		return sb.toString();
	}
}
