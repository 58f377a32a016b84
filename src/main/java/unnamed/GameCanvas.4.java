package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	static int frameInterval=50;//一帧占用的时间 单位为ms
	public static RoleDef[] actorTemplates;//角色数据
	public static MonsterDef[] fightNpcs;//fight npc的数据
	public static NpcType[] effects;//等级信息
	public static GoodsType[] goodsTypes;//技能数据
	public static EquipDef[] itemTemplates;//装备数据

	public static byte state=-1;//当前状态
	public static byte nextState=-1;//下一个状态
	public static byte pendingState=0;
	public static byte lastState=0;
	static boolean keyPending=false;

	Image[] buttonImages;
	int pendingCount;
	int loadStage=0;
	Image background2;
	public static Image backgroundImage;
	public static Image buttonIcon;
	public static Image frameImage;

	static Vector sprites=new Vector();//所有处于激活状态的精灵对象
	static Vector pendingActors = new Vector();//懒加载精灵，等待被激活的精灵
	static Vector groupList=new Vector();
	static int cameraX=0;//X坐标偏移
	static int cameraY=0;//Y坐标偏移

	int moveDx;
	int moveDy;
	int layer;//镜头每帧移动的距离
	                        			
	TextBox board;//管理游戏地图
	Actor player;//玩家控制的actor
	Hero[] heroes;//我方参战角色
	int[] partyIndices = {0, 1, 2, 3};//参战角色在fightNpcs中的序号
	static Inventory inventory;
	Actor cameraActor;//相机跟随人物
	Actor companion;//正在随行的人物，未随行时为null
	boolean companionVisible;//随行人物是否可视
	FaceView companionSprite;//随行人物的对识框
	int timer;
	int delay;
	Vector dialogLines;//保存当前正在展示的对话
	int dialogTimer;//等待对话框消失的计数器
	int selectedRow;//对话框显示的时长,单位为ms
	int scrollCounter;
	int gold;
	int logoFadeLength;
	int logoFadeTicks;
	Battle battle;//战斗
	boolean isDragging;
	boolean animating;
	Animator animator;
	boolean isInCombat;
	static int mode=0;//行为模式
	String selectedActor;
	int selectedIndex;


	void update() {
    	GameUtil.tick();
    	
    	switch(state){
			case 0:
				pendingCount++;
				// The time shown grows with the number of images. With 3 images that is 60 ticks,
				// about 3 s at 50 ms. buttonImages is cleared, so it must be set again before
				// state 0 is entered another time.
				if(pendingCount>=buttonImages.length*20){
					this.buttonImages=null;
					pendingCount=0;
					GameUtil.clearScreen();
					setState((byte) 1);
				}
				break;
			case 3://渐变过程计时
				logoFadeTicks++;				
				// This uses ==, so logoFadeTicks must start below logoFadeLength or the fade never
				// moves on.
				if(logoFadeTicks==logoFadeLength)
					setState(nextState);
				break;
			case 4:
				runScriptStep();
				break;
			case 5:
			case 16:
				runScriptStep();
				//更新地图
				if(board != null){
					updateCamera();
					board.scrollTo(cameraX,cameraY);//更新地图
				}
				//检测随行
				if(mode==2){
					companion = null;//初始化随行角色
					for (int i = 0; i < sprites.size(); i++) {
						Actor toFollow = (Actor) sprites.elementAt(i);//获取角色对象
						//四周一定距离范围内随行判定 
						if (!toFollow.equals(player) && toFollow.kind == 1 && toFollow.frames != null && GameUtil.overlaps(this.player.x,this.player.y,this.player.width,this.player.height, toFollow.x - 20,toFollow.y - 20,toFollow.width + 40,toFollow.height + 40)) {
							companion = toFollow;//保存随行对象
							companionVisible=true;
							companionSprite.mood=3;
							// This centres the marker over the companion, 6 px left of centre and
							// 2 px above its top. companionSprite must be non-null whenever mode
							// is 2.
							companionSprite.x=companion.x+companion.width/2-6;
							companionSprite.y=companion.top-2;
						}
					}
					if(companion==null)//找不到需要随行的角色
						companionVisible=false;
				}
				
				// idle is cleared on every tick before applyPendingScene runs, and at the end of
				// the loop it picks idleStep or walkStep.
				for (int i = 0; i < sprites.size(); i++) {//初始化角色状态
					Actor tmp = (Actor) sprites.elementAt(i);//获取角色
					tmp.idle=false;
					
				}

				if(mode==2){
					applyPendingScene();
				}			

				for (int i = 0; i < sprites.size(); i++) {
					Actor tmp = (Actor) sprites.elementAt(i);//获取角色
					if (tmp.active) {//活动的角色
						if (tmp.step<tmp.stepLimit) {
							if (tmp.id == player.id) {
								moveSelected(tmp.facing);
								tmp.step++;
							} else {//非主角
								// Outside mode 2 the current companion does not follow its own
								// scripted steps.
								if (companion != tmp || mode==2) {
									tmp.setDirection(tmp.facing);
									// A blocked non-looping actor still uses up its step and so
									// finishes its route on time. A looping actor counts a step
									// only when it really moved.
									if(!tmp.looping)
										tmp.step++;
									if (isPlacementValid(tmp)) {
										tmp.moveStep(tmp.dir);
										if(tmp.looping)
											tmp.step++;
									}
								}
							}

						} else {
							if (!tmp.looping) {
								if (tmp.id == player.id) {	
								}
								tmp.active = false;
								tmp.pause = 0;

								if (tmp.id.equals(this.selectedActor)) {
									this.selectedActor = null;
									this.selectedIndex = 0;
									this.setMode(0);//距离完成，退出选择模式
								}
								
							} else {
								//到了状态继续循环
								tmp.facing = tmp.nextDir(tmp.facing);
								tmp.step = 0;
							}
						}
					}

					if (tmp.moving) {//自动移动
						if(tmp.timerDone()){
							tmp.moveTimer--;
							if (tmp.moveTimer <= 0) {
								tmp.moving=false;
								tmp.curDir=(byte) tmp.baseDir;
								tmp.dir = (byte) tmp.baseDir;
								tmp.pause=0;
								if (tmp.id.equals(this.selectedActor)) {
									this.setMode(0);//距离完成，退出选择模式
								}
								
								// A baseDir of -1 means the actor leaves once its auto move ends.
								// continue skips its AI and animation for this tick.
								if (tmp.baseDir == -1) {
									this.removeActor(tmp.id);
									continue;
								}
							}
						}
					}

					if (tmp.kind == 2) 
					{//怪物执行AI
						if (tmp.reachedTarget()) {
							tmp.setDirection(tmp.dirTo(tmp.homeX ,tmp.homeY));
							if(tmp.aiState==3){//追击结束
								tmp.aiState=1;//返回漫步状态
							}
						}
						// Only standing or wandering monsters can notice the player, and none can
						// while a battle is on.
						if (!isInCombat && tmp.aiState < 2 && tmp.canSee(player) && tmp.isNear(player)) {
							tmp.stateTicks=0;
							tmp.anim.setFrame(0);
							tmp.aiState=2;//警觉状态
							tmp.setDirection(tmp.dirTo(player.x, player.y));
						}
						switch(tmp.aiState){//根据当前AI进行处理
							case 0://站立不动
								tmp.stateTicks++;
								tmp.anim.step();
								// Durations are in ms divided by the frame time. With 50 ms this
								// is 2000/50 = 40 ticks, so about 2 seconds.
								if(tmp.stateTicks>2000/frameInterval){
									tmp.stateTicks=0;
									tmp.aiState=1;//改成漫步状态
								}
								break;
							case 1://漫步
								tmp.stateTicks++;
								if(GameUtil.random(0, 20)==0){//随机换方向
									int random = GameUtil.random(0,4);
									tmp.lastDir = random;
									tmp.setDirection(random);
								}else{
									if (isPlacementValid(tmp)) {
										tmp.moveStep(tmp.dir);
									}else{
										tmp.setDirection(tmp.nextDir(tmp.lastDir));//换一个方向
									}
								}
								// The wander time is random. If random returns 5, the limit is
								// 15*1000/50 = 300 ticks.
								if(tmp.stateTicks>(10+GameUtil.random(0,10))*1000/frameInterval){//游荡一段时间后静止
									tmp.setDirection(1);
									tmp.stateTicks=0;
									tmp.aiState=0;//停止原地踏步
									tmp.anim.setFrame(1);
								}
								break;
							case 2://警觉
								tmp.stateTicks++;
								tmp.anim.step();
								//停顿0.3秒
								if(tmp.stateTicks>300/frameInterval){
									tmp.stateTicks=0;
									tmp.aiState=3;//加入追逐
								}
								break;
							case 3://追逐状态
								tmp.setDirection(tmp.dirTo(player.x,player.y));
								if (isPlacementValid(tmp)) {
									tmp.moveStep(tmp.dir);
								}
								if(!tmp.isNear(player) || this.isInCombat){
									tmp.stateTicks=0;
									tmp.aiState=1;//加入游荡
								}
								break;
							case 4://出场动画,播放完后开始游荡
								tmp.sequence.step();
								short duration=tmp.sequence.data.frames[tmp.sequence.index].len;
								// The entrance ends on the last frame of the current sequence
								// entry.
								if(tmp.sequence.frame==duration-1){
									tmp.aiState=1;
								}
								break;
							default:
								break;
						}
					}

					if (tmp.idle) {
						tmp.idleStep(tmp.dir);
					} else {
						tmp.walkStep(tmp.dir);
					}
					tmp = null;
				}
				
				for (int i = 0; i < pendingActors.size(); i++) {
					Actor pending = (Actor) pendingActors.elementAt(i);
					pending.spawnTimer++;
					if(pending.spawnTimer>=pending.spawnDelay){//激活该对象
						sprites.addElement(pending);
						pendingActors.removeElementAt(i);//从等待list中移除
						pending.spawnTimer=0;
						// A spawned actor starts again from its home position and plays its
						// entrance animation (state 4) before it wanders.
						pending.x=pending.homeX;//恢复原始位置
						pending.y=pending.homeY;
						pending.stateTicks=0;
						pending.aiState=4;
						// Removing an element shifts the later ones down by one, so the index
						// steps back to avoid skipping the next pending actor. Actors activated
						// here are added after the sprite loop, so their first update comes on the
						// next tick.
						i--;
					}
				}

				if(state==16){
					//平滑移动镜头
					if(board!=null){
						updateCamera();
						board.scrollTo(cameraX,cameraY);//更新地图
					}
					// The end check comes before the step, so the switch back to state 5 happens
					// one tick after the last move.
					if(moveDx==0 && moveDy==0){//移动镜头结束后停止					
						setMode(0);
						setState((byte) 5);
						break;
					}
					// The camera actor moves opposite to the sign of moveDx and moveDy, one layer
					// per tick. The last step still moves a full layer, so with moveDx=25 and
					// layer=10 it moves 10, 10, 10 for 30 in all. layer must be positive or the
					// pan never reaches zero.
					if(moveDx>0){
						if(moveDx>=layer){
							moveDx-=layer;
							this.cameraActor.x-=layer;
						}else{
							this.cameraActor.x-=layer;
							moveDx=0;
						}
					}					
					if(moveDx<0){
						if(moveDx<=-layer){
							moveDx+=layer;
							this.cameraActor.x+=layer;
						}else{
							this.cameraActor.x+=layer;
							moveDx=0;
						}
					}
					
					if(moveDy>0){
						if(moveDy>=layer){
							moveDy-=layer;
							this.cameraActor.y-=layer;
						}else{
							this.cameraActor.y-=layer;
							moveDy=0;
						}
					}
										
					if(moveDy<0){
						if(moveDy<=-layer){
							moveDy+=layer;
							this.cameraActor.y+=layer;
						}else{
							this.cameraActor.y+=layer;
							moveDy=0;
						}
					}
				}
				break;
			case 8:
				dialogTimer+=frameInterval;
				// selectedRow is the display time in ms. A value of 0 or less keeps the dialog on
				// screen until something else changes the state.
				if(selectedRow>0 && dialogTimer>=selectedRow){
					dialogLines.removeElementAt(0);
					if(dialogLines.size()>0) 
						showMessage((String)dialogLines.elementAt(0),0,false);
					else
						setState(nextState);
				}
				break;
			case 15:
				runScriptStep();
				battle.update();
				break;
			case 24:
				// State 24 waits until the canvas reports 360x360.
				if(getWidth()==360 && getHeight()==360)
					setState(nextState);
				break;
			default:
				break;						
    	}

		// board must be non-null while isDragging is set.
		if(isDragging){
			if (board.countdown>0)
				board.countdown --;
			else
				isDragging=false;
		}
		if(animating)
		{
			//动画
			animator.update();
		}
	}
	
	/**
	 * 初始化战斗人物
	 */
	void initBattleUnits(){
		// Each entry of partyIndices must be a valid index into fightNpcs, and each type must
		// index into effects. Inventory and groupList are rebuilt as empty.
		heroes=new Hero[this.partyIndices.length];
		for (int i = 0; i < heroes.length; i++) {
			heroes[i]=new Hero();
			heroes[i].id=fightNpcs[partyIndices[i]].id;
			heroes[i].name=fightNpcs[partyIndices[i]].name;
			heroes[i].typeId=fightNpcs[partyIndices[i]].type;
			heroes[i].level=1;
			heroes[i].exp=fightNpcs[partyIndices[i]].exp;
			heroes[i].hp=fightNpcs[partyIndices[i]].exp;
			heroes[i].maxHp=fightNpcs[partyIndices[i]].hp;
			heroes[i].mp=fightNpcs[partyIndices[i]].hp;
			heroes[i].atk=fightNpcs[partyIndices[i]].mp;
			heroes[i].def=fightNpcs[partyIndices[i]].atk;
			heroes[i].matk=fightNpcs[partyIndices[i]].def;
			heroes[i].mdef=fightNpcs[partyIndices[i]].matk;
			heroes[i].mp=fightNpcs[partyIndices[i]].hp;
			heroes[i].maxMp=fightNpcs[partyIndices[i]].mdef;
			heroes[i].speed=fightNpcs[partyIndices[i]].speed;
			heroes[i].equipNames=fightNpcs[partyIndices[i]].drop;
			heroes[i].portrait=fightNpcs[partyIndices[i]].skills;
			heroes[i].icon=fightNpcs[partyIndices[i]].ai;
			heroes[i].title=fightNpcs[partyIndices[i]].weapon;
			heroes[i].expTable=effects[heroes[i].typeId].expSteps;

			heroes[i].expNext=expForLevel(heroes[i].level);//当前的升级所需经验
			
			for (int j = 0; j < heroes[i].equipped.length; j++) {
				// -1 marks an empty equipment slot.
				heroes[i].equipped[j]=-1;//初始状态，没有穿戴装备
			}
			for (int j = 0; j < heroes[i].learned.length; j++) {
				heroes[i].learned[j]=0;//初始状态，没有学会技能
			}
			heroes[i].skillPoints=0;//没有足够等级没有技能点
			for (int j = 0; j < heroes[i].skillLevels.length; j++) {
				heroes[i].skillLevels[j]=-1;//初始化技能等级
			}
			
			inventory = null;
			inventory=new Inventory();
			groupList=null;
			groupList = new Vector();
		}
	}
	
	/**
	 * 载入人物
	 */
	void loadNpcData(){
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/npc.tbd"));
			actorTemplates = new RoleDef[in.readInt()];
			for (int i = 0; i < actorTemplates.length; i++) {
				actorTemplates[i]=new RoleDef();
				actorTemplates[i].id=in.readShort();
				actorTemplates[i].name=in.readUTF();
				actorTemplates[i].spriteName=in.readUTF();
				actorTemplates[i].faceName=in.readUTF();
				actorTemplates[i].gender=in.readByte();
				actorTemplates[i].description=in.readUTF();
				actorTemplates[i].kind=in.readByte();				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入fightNpcs
	 */
	void loadFightNpcData(){
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/fightnpc.tbd"));
			fightNpcs = new MonsterDef[in.readInt()];
			for (int i = 0; i < fightNpcs.length; i++) {
				fightNpcs[i]=new MonsterDef();
				fightNpcs[i].id=in.readShort();
				fightNpcs[i].name=in.readUTF();
				fightNpcs[i].type=in.readShort();
				fightNpcs[i].weapon=in.readUTF();
				// The literal text "null" in the file means no weapon.
				if(fightNpcs[i].weapon.equals("null")) fightNpcs[i].weapon=null;
				fightNpcs[i].exp=in.readInt();
				fightNpcs[i].hp=in.readShort();
				fightNpcs[i].mp=in.readShort();
				fightNpcs[i].atk=in.readShort();
				fightNpcs[i].def=in.readShort();
				fightNpcs[i].matk=in.readShort();
				fightNpcs[i].mdef=in.readShort();
				fightNpcs[i].speed=in.readShort();
				fightNpcs[i].drop=in.readUTF();
				fightNpcs[i].skills=in.readUTF();
				fightNpcs[i].ai=in.readUTF();
				fightNpcs[i].gold=in.readShort();
				fightNpcs[i].level=in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入升级数据
	 */
	void loadLevelUpData(){
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/lvup.tbd"));
			effects = new NpcType[in.readInt()];
			for (int i = 0; i < effects.length; i++) {
				effects[i]=new NpcType();
				effects[i].id=in.readShort();
				// The name is read and dropped so the stream stays aligned.
				in.readUTF();
				effects[i].baseHp=in.readShort();
				effects[i].baseMp=in.readShort();
				effects[i].baseAtk=in.readShort();
				effects[i].baseDef=in.readShort();
				effects[i].baseMatk=in.readShort();
				effects[i].baseMdef=in.readShort();
				effects[i].baseSpeed=in.readShort();
				effects[i].baseCrit=in.readShort();
				// The exp steps are a comma-separated list of numbers. A non-number entry throws
				// and stops loading the rest of the table.
				String[] elData = GameUtil.split(in.readUTF(), ',');
				effects[i].expSteps=new int[elData.length];
				for (int j = 0; j < elData.length; j++) {
					effects[i].expSteps[j]=parseInt(elData[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 载入技能数据
	 */
	void loadSkillData(){
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/skill.tbd"));
			goodsTypes = new GoodsType[in.readInt()];
			for (int i = 0; i < goodsTypes.length; i++) {
				goodsTypes[i]=new GoodsType();
				goodsTypes[i].id=in.readShort();
				goodsTypes[i].name=in.readUTF();
				goodsTypes[i].price=in.readShort();
				goodsTypes[i].sellPrice=in.readShort();
				goodsTypes[i].tier=in.readShort();
				goodsTypes[i].kind=in.readShort();
				goodsTypes[i].stack=in.readShort();
				goodsTypes[i].icon=in.readUTF();
				goodsTypes[i].desc=in.readUTF();
				goodsTypes[i].effect=in.readUTF();
				goodsTypes[i].target=in.readUTF();
				goodsTypes[i].value=in.readShort();
				goodsTypes[i].cooldown=in.readShort();
				goodsTypes[i].flags=in.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 加载装备数据
	 */
	void loadEquipData(){
		DataInputStream in = null;
		try {
			in = new DataInputStream(getClass().getResourceAsStream("/equip.tbd"));
			itemTemplates=new EquipDef[in.readInt()];
			for (int i = 0; i < itemTemplates.length; i++) {
				itemTemplates[i] = new EquipDef();
				itemTemplates[i].id=in.readShort();
				itemTemplates[i].name=in.readUTF();
				itemTemplates[i].price=in.readShort();
				itemTemplates[i].kind=in.readShort();				
				itemTemplates[i].slot=in.readShort();
				itemTemplates[i].reqLevel=in.readShort();
				itemTemplates[i].reqStr=in.readShort();				
				itemTemplates[i].hpBonus=in.readShort();
				itemTemplates[i].mpBonus=in.readShort();				
				itemTemplates[i].atkBonus=in.readShort();
				itemTemplates[i].defBonus=in.readShort();				
				itemTemplates[i].matkBonus=in.readShort();
				itemTemplates[i].mdefBonus=in.readShort();					
				itemTemplates[i].speedBonus=in.readShort();					
				itemTemplates[i].critBonus=in.readShort();
				itemTemplates[i].value=in.readInt();
				itemTemplates[i].setIds=in.readUTF();
			}
			//所有装备读取完毕后，再计算套装的名称与描述，因为套装要引用其他装备的名称
			for (int i = 0; i < itemTemplates.length; i++) {
				if(itemTemplates[i].kind==4){
					String[] setIds = GameUtil.split(itemTemplates[i].setIds,',');
					itemTemplates[i].setItems=new int[setIds.length];
					itemTemplates[i].setNames=new String[setIds.length];
					for (int j = 0; j < setIds.length; j++) {
						itemTemplates[i].setItems[j]=parseInt(setIds[j]);
						itemTemplates[i].setNames[j]=itemTemplates[itemTemplates[i].setItems[j]].name;
					}					
					// Only kind 4 items get a built description. Each nonzero bonus adds one line,
					// so hpBonus 30 gives "+30" followed by its label and a newline.
					itemTemplates[i].description="";
					if(itemTemplates[i].hpBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].hpBonus).append("\u751f\u547d\n").toString();
					if(itemTemplates[i].mpBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].mpBonus).append("\u6cd5\u529b\n").toString();
					if(itemTemplates[i].atkBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].atkBonus).append("\u653b\u51fb\n").toString();
					if(itemTemplates[i].defBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].defBonus).append("\u9632\u5fa1\n").toString();
					if(itemTemplates[i].matkBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].matkBonus).append("\u672f\u653b\n").toString();
					if(itemTemplates[i].mdefBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].mdefBonus).append("\u672f\u9632\n").toString();
					if(itemTemplates[i].speedBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].speedBonus).append("\u901f\u5ea6\n").toString();
					if(itemTemplates[i].critBonus!=0)
						itemTemplates[i].description=new StringBuffer().append(itemTemplates[i].description).append("+").append(itemTemplates[i].critBonus).append("\u66b4\u51fb\n").toString();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
