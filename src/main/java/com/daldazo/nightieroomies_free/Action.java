/*
 * Runs an animated OpenGL live wallpaper: a night scene with twinkling stars, a random shooting
 * star, a clock whose hands follow the time of day, and six sleeping cushions. ActionEngine builds
 * every sprite and mesh once in startAction, resets their state in reReStartAction, advances
 * timers and a per-cushion state machine in roopAction, and moves the mesh centres and draws them
 * in custom2DAction. touchAction wakes a cushion or pushes its awake mesh. Each cushion is either
 * a sleeping sprite or a wobbling mesh, and the objAl1/objAl2 alpha arrays decide which mesh quads
 * are visible. When nowTrial is set, the cushions stay frozen as static meshes.
 */
package com.daldazo.nightieroomies_free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import lib.livewallpaper_lib.DrawSystem;
import lib.livewallpaper_lib.GraphicUtil;
import lib.livewallpaper_lib.MyContent;
import lib.livewallpaper_lib.MyWallpaperService;

import togawa.Physics.Flabby;
import togawa.Physics.PhysicalPoint;

public class Action extends MyWallpaperService {
	public static String SHARED_PREFS_NAME = "com.daldazo.nightieroomies_free";

	public Engine onCreateEngine() {
		// Each wallpaper session gets a new engine on the application context, so no scene state
		// is shared between sessions.
		return (new ActionEngine(getApplicationContext()));
	}

	
	class ActionEngine extends MyEngine{
	    private int mTexture,mTexture2;	    
		private float spper = 1.0f;
		long addTime;
		/**
		 * Six cushions. The first flbkazu1 (4) draw from tex1 and the last flbkazu2 (2) from tex2.
		 * Each cushion mesh has 4 quads, so objkazu is 24, split into 16 and 8.
		 */
		private final int flbkazu = 6;
		private final int flbkazu1 = flbkazu - flbkazu /3;
		private final int flbkazu2 = flbkazu / 3;
		private final int objkazu = flbkazu * 4;
		private final int objkazu1 = flbkazu1 * 4;
		private final int objkazu2 = flbkazu2 * 4;
		/**
		 * Each quad has 8 vertex floats (four x,y points), 4 texture floats (u origin, v origin,
		 * signed width, height) and one alpha. Cushion i of a batch owns the 32 vertex floats that
		 * start at i*32.
		 */
		private float[] objVert1 = new float[objkazu1 * 8];
		private float[] objAl1 = new float[objkazu1];
		private float[] objCord1 = new float[objkazu1 * 4];
		private float[] objVert2 = new float[objkazu2 * 8];
		private float[] objAl2 = new float[objkazu2];
		private float[] objCord2 = new float[objkazu2 * 4];
		/**
		 * Four values per cushion: the texture origin, then a width and height of 0.5. Cushions
		 * 0–3 take the four quadrants of tex1, and cushions 4 and 5 take the top two quadrants of
		 * tex2.
		 */
		private final float[] objUv = {
				0,0,  0.5f,0.5f,
				0.5f,0,  0.5f,0.5f,
				0,0.5f,  0.5f,0.5f,
				0.5f,0.5f,  0.5f,0.5f,
				0,0,  0.5f,0.5f,
				0.5f,0,  0.5f,0.5f 
		};
		/**
		 * Spring gain on the gap between the touch target and the moving point. custom2DAction
		 * sets it each frame.
		 */
		private float yure = 50f;
		/**
		 * One deformable mesh per cushion, plus a point that starts at the mesh rest position
		 * (xBP2, yBP2) and drives the mesh centre loc[4].
		 */
		private Flabby[] fl=new Flabby[flbkazu];
		private PhysicalPoint[] pt=new PhysicalPoint[flbkazu];
		private MyContent dummy;
		private MyContent[] face=new MyContent[flbkazu];
		private MyContent[] noseBub=new MyContent[flbkazu];
		/**
		 * Per-cushion state, as the code uses it: 0 looping sleep animation, 1 waking, 2 awake
		 * mesh, 3 dozing off, 4 one-shot fall-asleep animation. totalTime holds the milliseconds
		 * spent in the current state.
		 */
		private int[] isNow =new int[flbkazu];
		private long[] totalTime=new long[flbkazu];
		private Random rnd = new Random();

		/**
		 * Shooting star state. shootMode true means it travels right from x 578, false means it
		 * travels left from x 854.
		 */
		private boolean shootOn = false;
		private int starkazu = 6;
		private boolean shootMode = true;
		private double shootRad = 0;
		private double shootSpeed = 0.7d;
		/**
		 * Star positions and scales in bg coordinates. Each array must hold at least starkazu
		 * entries.
		 */
		private float[] starX={629,747,704,727,612,789};
		private float[] starY={150,142,183,198,234,255};
		private float[] starS={1f,1.2f,0.9f,1.4f,1f,1f};
		
		private Calendar cal =Calendar.getInstance();
		private int calcnt = 0;		
		

		/**
		 * nowTrial is set only by trialFunc and switches off sleep, wake and physics. isAlert
		 * records whether the dialog activity was launched.
		 */
		private boolean nowTrial = false,isAlert=false;
		//試用版？正規版？の対応
		public void trialFunc(){
			// Puts the trial message in the task bar, then may open the FreeVerDialog activity
			// once per alert cycle.
			nowTrial = true;
			int ico = R.drawable.icon;
			String app_name = getResources().getString(R.string.app_name);
			String msg = getResources().getString(R.string.trial_title);
			String detail = getResources().getString(R.string.trial_message);
			String uri = getResources().getString(R.string.trial_url);
			setTaskBarMessage(ico,app_name,msg,detail,uri);
			// Outside preview, an alert that was already shown is re-armed with a 1-in-10 chance
			// per call, so the dialog can appear again later.
			if(!(isPreview())&&isAlert){
				//10分の1の確率でリセット
				if(rnd.nextInt(10)==0){
					isAlert=false;
				}
			}
			//trial版の場合ダイアログを表示
			if(!isAlert){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required to start an activity from a non-activity context such as
				// this service.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(getApplicationContext(),
						getPackageName() + ".FreeVerDialog");
				try {
					startActivity(intent);
					// isAlert becomes true only after a successful launch. If
					// ActivityNotFoundException is thrown, it stays false and the next call tries
					// again.
					isAlert=true;
				} catch (ActivityNotFoundException e) {
				}
			
			}
		}

		public void setWatch(){
			// Takes a fresh Calendar, because the instance is a snapshot of the moment it was
			// created.
			cal =Calendar.getInstance();
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int sec=cal.get(Calendar.SECOND);
			
			// The hour hand moves 30 degrees per hour plus 0.5 per minute, so 3:30 gives 105
			// degrees. The minute hand moves 6 degrees per minute plus 0.1 per second.
			dummy.get("tansin").nowDegrees=(hour*30)+(minute*0.5f);
			dummy.get("chosin").nowDegrees=(minute*6)+(sec*0.1f);
		}
		
		public ActionEngine(Context context){
			super(context);
		}

		//アクションをはじめる
		public void startAction(GL10 gl){
			//trial版を試す場合はここを変える
			setTrial(1);
			//背景画像をセット
			setViewSize(1700,1024,0f);
			// Builds the whole scene once. The scene is 1700x1024, and "bgdummy" is a 1024x1024
			// node that holds the stars, shooting star, background and clock hands. loadTextures
			// needs the GL context passed in here.
			setAllEasing();
			loadTextures(gl);
		    set("bgdummy");      
		    get("bgdummy").setWidth(1024);      
		    get("bgdummy").setHeight(1024); 
		    get("bgdummy").setBasePoint(1);
		    dummy=get("bgdummy");
		    

		    dummy.set("stars").addImage(R.drawable.stars);
		    dummy.get("stars").nowX=639;
		    dummy.get("stars").nowY=144;

		    for(int i=0;i<starkazu;i++){
			    dummy.set("star"+i).addImage(R.drawable.star);
			    dummy.get("star"+i).nowX=starX[i];
			    dummy.get("star"+i).nowY=starY[i];
			    dummy.get("star"+i).nowScaleX=starS[i];
			    dummy.get("star"+i).nowScaleY=starS[i];
		    }

		    dummy.set("shootstar").addImage(R.drawable.shootingstar);
		    dummy.get("shootstar").setBasePoint(15f, 44f);
		    // Parked far off-screen at x -10000 until roopAction launches it.
		    dummy.get("shootstar").nowX=-10000;
		    
		    dummy.set("bg").addImage(R.drawable.bg);
		    dummy.set("tansin").addImage(R.drawable.tokeis);
		    dummy.set("chosin").addImage(R.drawable.tokeil);
		    // Both hands pivot on their base points at (402,264), so they turn around the same
		    // dial centre.
		    dummy.get("tansin").setBasePoint(21f, 70f);
		    dummy.get("chosin").setBasePoint(21f, 68f);
		    dummy.get("tansin").nowX=402;
		    dummy.get("tansin").nowY=264;
		    dummy.get("chosin").nowX=402;
		    dummy.get("chosin").nowY=264;
		    
		    // Each cushion is a chain of sprites: obj, then face (objparts), then nose bubble,
		    // with images looked up by name. Cushions are 288 apart, so cushion 2 sits at x 586
		    // with its foot at x 620.
		    for(int i=0;i<flbkazu;i++){
			    set("objfoot"+i).addImage(myCommon.getClassMember(R.drawable.class , "objfoot"+(i+1)));
			    set("obj"+i).addImage(myCommon.getClassMember(R.drawable.class , "objnom"+(i+1)));
			    get("obj"+i).set("objparts"+i);
			    face[i]=get("obj"+i).get("objparts"+i);
			    face[i].set("nosebub"+i);
			    noseBub[i]=face[i].get("nosebub"+i);
			    noseBub[i].setBasePoint(7);
			    
			    // Face and bubble each get two frames. nowImage later picks frame 0 or 1.
			    for(int j=1;j<=2;j++){
			    	face[i].addImage(myCommon.getClassMember(R.drawable.class , "objparts"+(i+1)+j));
				    noseBub[i].addImage(myCommon.getClassMember(R.drawable.class , "sleep"+j));
			    }
			    get("objfoot"+i).nowX=44+(i*288);
			    get("objfoot"+i).nowY=668;
			    get("obj"+i).nowX=10+(i*288);
			    get("obj"+i).nowY=450;
			    face[i].nowX=41;
			    face[i].nowY=90;	
			    noseBub[i].nowX=100;
		    }

			// Bubble offsets are adjusted per cushion after the shared x of 100.
			noseBub[0].nowY=0;
		    noseBub[1].nowY=0;
		    noseBub[2].nowY=20;
		    noseBub[3].nowX=95;
		    noseBub[3].nowY=0;
		    noseBub[4].nowY=10;
		    noseBub[5].nowX=105;
		    noseBub[5].nowY=10;
		    
		    
			int vcnt = 0,ccnt = 0,vcnt2 = 0,ccnt2 = 0;
		    for(int index=0;index<objkazu;index++){
		    	// Only the first six indices build meshes. Mesh x is i*288-126, so cushion 1
		    	// starts at 162. The last four constructor arguments differ per cushion, and index
		    	// 4 takes the final else branch.
		    	if(index<flbkazu){
		    		if(index==0){
				    	fl[index]=new Flabby(0+(index*288)-126,384,512,512,13,13,16,16);
		    		}else{
		    			if(index==1){
					    	fl[index]=new Flabby(0+(index*288)-126,384,512,512,14,14,18,18);
		    			}else{
		    				if(index==2){
		    			    	fl[index]=new Flabby(0+(index*288)-126,384,512,512,14,14,12,16);
		    				}else{
		    					if(index==3){
		    				    	fl[index]=new Flabby(0+(index*288)-126,384,512,512,16,16,20,20);		    				    	
		    					}else{
		    						if(index==5){
		    				    		fl[index]=new Flabby(0+(index*288)-126,384,512,512,16,16,20,20);		    				    	
		    						}else{
		    					    	fl[index]=new Flabby(0+(index*288)-126,384,512,512,18,18,22,22);
		    						}
		    					}
		    				}
		    			}
		    		}

		    		//フラビーの姿勢制御点のみ
		            if(index<flbkazu1){
		                // Each quad's texture origin matches its first vertex. With halfx 0.25 for
		                // cushion 1, the first quad starts at u 0.75 with width -0.25, which
		                // mirrors the strip from loc[1] back to loc[0]. The fourth quad starts at
		                // u 1.0 with -0.25.
		                float startx = (objUv[index*4]);
		                float starty = (objUv[index*4+1]);
		                float halfx = (objUv[(index*4)+2])/2f;
		                float halfy = (objUv[(index*4)+3])/2f;
	                	objCord1[ccnt++]=startx+halfx;objCord1[ccnt++]=starty;
	                	objCord1[ccnt++]=-halfx;objCord1[ccnt++]=halfy;
	                	
	                	objCord1[ccnt++]=startx+halfx;objCord1[ccnt++]=starty;
	                	objCord1[ccnt++]=halfx;objCord1[ccnt++]=halfy;
	                	
	                	objCord1[ccnt++]=startx;objCord1[ccnt++]=starty+halfy;
	                	objCord1[ccnt++]=halfx;objCord1[ccnt++]=halfy;
	                	
	                	objCord1[ccnt++]=(startx+(halfx*2));objCord1[ccnt++]=starty+halfy;
	                	objCord1[ccnt++]=-halfx;objCord1[ccnt++]=halfy;
		                
		    			// Four quads around loc[4], which appears in every quad. That is why
		    			// custom2DAction only needs to rewrite the loc[4] entries to bend the
		    			// mesh.
		    			objVert1[vcnt++]=fl[index].loc[1].x;objVert1[vcnt++]=fl[index].loc[1].y;
		                objVert1[vcnt++]=fl[index].loc[0].x;objVert1[vcnt++]=fl[index].loc[0].y;
		                objVert1[vcnt++]=fl[index].loc[4].x;objVert1[vcnt++]=fl[index].loc[4].y;
		                objVert1[vcnt++]=fl[index].loc[3].x;objVert1[vcnt++]=fl[index].loc[3].y;

		    			objVert1[vcnt++]=fl[index].loc[1].x;objVert1[vcnt++]=fl[index].loc[1].y;
		                objVert1[vcnt++]=fl[index].loc[2].x;objVert1[vcnt++]=fl[index].loc[2].y;
		                objVert1[vcnt++]=fl[index].loc[4].x;objVert1[vcnt++]=fl[index].loc[4].y;
		                objVert1[vcnt++]=fl[index].loc[5].x;objVert1[vcnt++]=fl[index].loc[5].y;
		                
		    			objVert1[vcnt++]=fl[index].loc[3].x;objVert1[vcnt++]=fl[index].loc[3].y;
		                objVert1[vcnt++]=fl[index].loc[4].x;objVert1[vcnt++]=fl[index].loc[4].y;
		                objVert1[vcnt++]=fl[index].loc[6].x;objVert1[vcnt++]=fl[index].loc[6].y;
		                objVert1[vcnt++]=fl[index].loc[7].x;objVert1[vcnt++]=fl[index].loc[7].y;
		                
		    			objVert1[vcnt++]=fl[index].loc[5].x;objVert1[vcnt++]=fl[index].loc[5].y;
		                objVert1[vcnt++]=fl[index].loc[4].x;objVert1[vcnt++]=fl[index].loc[4].y;
		                objVert1[vcnt++]=fl[index].loc[8].x;objVert1[vcnt++]=fl[index].loc[8].y;
		                objVert1[vcnt++]=fl[index].loc[7].x;objVert1[vcnt++]=fl[index].loc[7].y;
		
		            }else{
		                float startx = (objUv[index*4]);
		                float starty = (objUv[index*4+1]);
		                float halfx = (objUv[(index*4)+2])/2f;
		                float halfy = (objUv[(index*4)+3])/2f;
	                	objCord2[ccnt2++]=startx+halfx;objCord2[ccnt2++]=starty;
	                	objCord2[ccnt2++]=-halfx;objCord2[ccnt2++]=halfy;
	                	
	                	objCord2[ccnt2++]=startx+halfx;objCord2[ccnt2++]=starty;
	                	objCord2[ccnt2++]=halfx;objCord2[ccnt2++]=halfy;
	                	
	                	objCord2[ccnt2++]=startx;objCord2[ccnt2++]=starty+halfy;
	                	objCord2[ccnt2++]=halfx;objCord2[ccnt2++]=halfy;
	                	
	                	objCord2[ccnt2++]=(startx+(halfx*2));objCord2[ccnt2++]=starty+halfy;
	                	objCord2[ccnt2++]=-halfx;objCord2[ccnt2++]=halfy;
	
		    			objVert2[vcnt2++]=fl[index].loc[1].x;objVert2[vcnt2++]=fl[index].loc[1].y;
		                objVert2[vcnt2++]=fl[index].loc[0].x;objVert2[vcnt2++]=fl[index].loc[0].y;
		                objVert2[vcnt2++]=fl[index].loc[4].x;objVert2[vcnt2++]=fl[index].loc[4].y;
		                objVert2[vcnt2++]=fl[index].loc[3].x;objVert2[vcnt2++]=fl[index].loc[3].y;

		    			objVert2[vcnt2++]=fl[index].loc[1].x;objVert2[vcnt2++]=fl[index].loc[1].y;
		                objVert2[vcnt2++]=fl[index].loc[2].x;objVert2[vcnt2++]=fl[index].loc[2].y;
		                objVert2[vcnt2++]=fl[index].loc[4].x;objVert2[vcnt2++]=fl[index].loc[4].y;
		                objVert2[vcnt2++]=fl[index].loc[5].x;objVert2[vcnt2++]=fl[index].loc[5].y;
		                
		    			objVert2[vcnt2++]=fl[index].loc[3].x;objVert2[vcnt2++]=fl[index].loc[3].y;
		                objVert2[vcnt2++]=fl[index].loc[4].x;objVert2[vcnt2++]=fl[index].loc[4].y;
		                objVert2[vcnt2++]=fl[index].loc[6].x;objVert2[vcnt2++]=fl[index].loc[6].y;
		                objVert2[vcnt2++]=fl[index].loc[7].x;objVert2[vcnt2++]=fl[index].loc[7].y;
		                
		    			objVert2[vcnt2++]=fl[index].loc[5].x;objVert2[vcnt2++]=fl[index].loc[5].y;
		                objVert2[vcnt2++]=fl[index].loc[4].x;objVert2[vcnt2++]=fl[index].loc[4].y;
		                objVert2[vcnt2++]=fl[index].loc[8].x;objVert2[vcnt2++]=fl[index].loc[8].y;
		                objVert2[vcnt2++]=fl[index].loc[7].x;objVert2[vcnt2++]=fl[index].loc[7].y;
		            }
		            
		            // The moving point begins at rest, so an untouched mesh stays flat.
		            pt[index] = new PhysicalPoint(fl[index].xBP2, fl[index].yBP2);
		    	}			

		    	// Shows all 24 quads at first. reStartAction then sets which cushions are meshes.
		    	if(index<objkazu1){
		    		objAl1[index] = 1f;
		    	}else{
		    		objAl2[index-objkazu1] = 1f;
		    	}
		    }
		}
		//寝るモーションをする 第2引数がtrueなら開始時刻をランダムにずらす
		public void sleeping(int index, boolean randomStart){
			// The face bob (1500+1500) and the bubble cycle (1000+50+900+50+1000) both last 3000
			// ms, so they stay in step. With randomStart, the shared start is moved back by up to
			// 2999 ms so the cushions do not breathe together.
			long nowTime = myCommon.miriTimeFromBoot();
			int rtime = rnd.nextInt(3000);
			face[index].nowX=41;
			face[index].nowY=90;
			face[index].nowImage=1;
			face[index].removeAnim();
			face[index].addAnim(1500);
			face[index].addAnim(1500);
			// The face bobs 6 px up (y 90 to 84) and back, looping.
			face[index].getAnim(0).toMove(41,84);
			face[index].getAnim(1).toMove(41,90);
			if(randomStart){
				face[index].startAnim(true, nowTime-rtime);
			}else{
				face[index].startAnim(true, nowTime);
			}
			
			noseBub[index].nowImage=0;
			noseBub[index].nowScaleX=1;
			noseBub[index].nowScaleY=1;
			noseBub[index].nowAlpha=255;
			noseBub[index].removeAnim();
			noseBub[index].addAnim(1000);
			noseBub[index].addAnim(50);
			noseBub[index].addAnim(900);
			noseBub[index].addAnim(50);
			noseBub[index].addAnim(1000);
			// The bubble shrinks to half size, vanishes in 50 ms, stays hidden for the 900 ms step
			// that has no target, pops back in 50 ms, then grows to full size.
			noseBub[index].getAnim(0).toScale(0.5f,0.5f);
			noseBub[index].getAnim(1).toAlpha(0);
			noseBub[index].getAnim(3).toAlpha(255);
			noseBub[index].getAnim(4).toScale(1.f,1.f);
			if(randomStart){
				noseBub[index].startAnim(true, nowTime-rtime);
			}else{
				noseBub[index].startAnim(true, nowTime);
			}
		}
		//起床処理をする
		public void wakeUp(int index){
			// Stops both animations, resets the pose and enters state 1. roopAction completes the
			// wake-up over the next 1000 ms.
			face[index].removeAnim();
			face[index].nowX=41;
			face[index].nowY=90;
			face[index].nowImage=1;
			noseBub[index].removeAnim();
			noseBub[index].nowImage=1;
			noseBub[index].nowScaleX=1;
			noseBub[index].nowScaleY=1;
			noseBub[index].nowAlpha=255;
			isNow[index]=1;
			totalTime[index]=0;
		}
		
		//クッション起きてるとき
		public void awaking(int index){
			get("obj"+index).nowAlpha=0;
	    	// Hides the sleeping sprite and shows this cushion's four quads. Cushion 5, for
	    	// example, maps to objAl2[4..7].
	    	if(index<flbkazu1){
	    		objAl1[index*4] = 1f;
	    		objAl1[index*4+1] = 1f;
	    		objAl1[index*4+2] = 1f;
	    		objAl1[index*4+3] = 1f;
	    	}else{
	    		objAl2[(index-flbkazu1)*4] = 1f;
	    		objAl2[(index-flbkazu1)*4+1] = 1f;
	    		objAl2[(index-flbkazu1)*4+2] = 1f;
	    		objAl2[(index-flbkazu1)*4+3] = 1f;
	    	}
		}
		//寝に入る処理
		public void toSleep(int index){
			// Plays the bob and the bubble return once (startAnim false). The bubble takes
			// 1950+50+1000 = 3000 ms, the same as the face, so both finish together and state 4
			// can wait for both flags.
			long nowTime = myCommon.miriTimeFromBoot();
			
			face[index].nowImage=1;
			face[index].nowX=41;
			face[index].nowY=90;
			face[index].removeAnim();
			face[index].addAnim(1500);
			face[index].addAnim(1500);
			face[index].getAnim(0).toMove(41,84);
			face[index].getAnim(1).toMove(41,90);
			face[index].startAnim(false, nowTime);
			
			noseBub[index].nowImage=0;
			noseBub[index].nowScaleX=0.5f;
			noseBub[index].nowScaleY=0.5f;
			noseBub[index].nowAlpha=0;
			noseBub[index].removeAnim();
			noseBub[index].addAnim(1950);
			noseBub[index].addAnim(50);
			noseBub[index].addAnim(1000);
			noseBub[index].getAnim(1).toAlpha(255);
			noseBub[index].getAnim(2).toScale(1.f,1.f);
			noseBub[index].startAnim(false, nowTime);

		}

	    public void reStartAction(int w,int h){
	    	
	    	//クッションがお休みかおきてるかの確認
			if(!nowTrial){
				// The first six indices put each cushion into a desynchronised sleep loop, and all
				// 24 quad alphas go to 0 so only sprites show.
				for(int i=0;i<objkazu;i++){
					if(i<flbkazu){
						get("obj"+i).nowAlpha=255;
						sleeping(i,true);
				    	isNow[i]=0;
						totalTime[i]=0;					    
					}
					if(i<objkazu1){
			    		objAl1[i] = 0f;
			    	}else{
			    		objAl2[i-objkazu1] = 0f;
			    	}
				}
			}else{
				// In trial mode every cushion is shown as its mesh. roopAction and touchAction
				// skip cushion handling then, so the meshes stay as they are.
				for(int i=0;i<flbkazu;i++){
					awaking(i);
				}
			}
			

		    //調整
		    if(h < w){
		    	// In landscape the 1024-wide node is scaled by 1700/1024 ≈ 1.66 to span the full
		    	// scene width.
		    	dummy.nowScaleX=1700f/1024f;
		    	dummy.nowScaleY=1700f/1024f;
		    	dummy.nowY=(h-(1024/getUiPer()))/flbkazu;
		    }else{
		    	dummy.nowScaleX=1f;
		    	dummy.nowScaleY=1f;
		    	dummy.nowY=0;
		    	// ty is the visible width in scene units. If ty is 600, for example, tx = 424/1100
		    	// ≈ 0.385.
		    	float ty=(w/getUiPer());
			    float tx = (1024-ty)/(1700-ty);			    
			    dummy.easeMove(10, tx, 0);
		    }
		    
		    // On restart the clock is refreshed, any shooting star is cancelled, and the star
		    // twinkles are rebuilt.
		    setWatch();
		    calcnt=0;
		    dummy.get("shootstar").nowX=-10000;
			shootOn = false;
			long now = myCommon.miriTimeFromBoot();
			for(int i=0;i<starkazu;i++){
				dummy.get("star"+i).nowAlpha=0;
				dummy.get("star"+i).removeAnim();
				// Looping twinkle: fade in, hold, and fade out for 500–599 ms each, then stay dark
				// for 1000–1499 ms.
				dummy.get("star"+i).addAnim(rnd.nextInt(100)+500);
				dummy.get("star"+i).addAnim(rnd.nextInt(100)+500);
				dummy.get("star"+i).addAnim(rnd.nextInt(100)+500);
				
				dummy.get("star"+i).addAnim(rnd.nextInt(500)+1000);
				
				dummy.get("star"+i).getAnim(0).toAlpha(255);
				dummy.get("star"+i).getAnim(1).toAlpha(255);
				dummy.get("star"+i).getAnim(2).toAlpha(0);
				dummy.get("star"+i).getAnim(3).toAlpha(0);
				
				// Starting up to 1499 ms in the past puts each star at a different point of its
				// cycle.
				dummy.get("star"+i).startAnim(true, now-rnd.nextInt(1500));
			}
		}

		public void roopAction(long nowTime, long oneTime, float xOffset,float yOffset){
			// spper is frame time in units of about 16.7 ms, clamped to 1–3. A 33 ms frame gives
			// 1.98, and a 10 ms frame gives 1.
			spper = ((6 * oneTime) / 100.f);
			if(spper > 3f){
				spper = 3f;
			}
			if(spper < 1f){
				spper = 1f;
			}
			calcnt++;
			// The clock hands are updated only every 120 frames.
			if(calcnt>=120){
				setWatch();
				calcnt=0;
			}

			
			if(shootOn){
				if(shootMode){
					// The star ends once it passes the edge it travels towards: x 854 going right,
					// x 550 going left.
					if(dummy.get("shootstar").nowX > 854){
						shootOn=false;
					}
				}else{
					if(dummy.get("shootstar").nowX < 550){
						shootOn=false;
					}					
				}
				dummy.get("shootstar").nowX += (float)(Math.cos(shootRad) * shootSpeed) * spper;
				dummy.get("shootstar").nowY += (float)(Math.sin(shootRad) * shootSpeed) * spper;
				
			}else{
				// After more than 2000 ms idle, each frame has a 1 in (int)(120/spper) chance to
				// launch. That is 1/120 at spper 1 and 1/40 at spper 3, so the chance per second
				// stays similar.
				if(addTime>2000){
					if(rnd.nextInt((int)(120/spper))==0){
						double t;
						// Right-moving stars get t in -60..-46, an angle of 30–44 degrees.
						// Left-moving stars get t in 45..59, an angle of 135–149 degrees. Both
						// head downward as y grows.
						if(rnd.nextInt(2)==1){
							shootMode = true;
							dummy.get("shootstar").nowX=578;
							t = rnd.nextInt(15)-60;
						}else{
							shootMode = false;
							dummy.get("shootstar").nowX=854;							
							t=rnd.nextInt(15)+45;
						}
						shootRad = (90+t)*(Math.PI/180);
						// nextInt(150)/100 is integer division, giving 0 or 1, so the speed is 3.5
						// or 4.5.
						shootSpeed=(rnd.nextInt(150)/100)+3.5d;
						
						dummy.get("shootstar").nowDegrees=(float)t;
						dummy.get("shootstar").nowY=rnd.nextInt(112)+20;
						shootOn=true;						
						addTime=0;
					}
				}
				// addTime only counts while no star is flying, and a launch resets it.
				addTime+=oneTime;
			}

			if(!nowTrial){
				//起きる寝るの状態派の処理
				for(int i=0;i<flbkazu;i++){
					// Waking timeline: the bubble hides after 200 ms, the face switches to frame 0
					// after 500 ms, and after 1000 ms the mesh replaces the sprite (state 2).
					if(isNow[i]==1){
						totalTime[i]+=oneTime;
						if(totalTime[i]>200){
							noseBub[i].nowAlpha=0;
						}
						if(totalTime[i]>500){
							face[i].nowImage=0;
						}
						if(totalTime[i]>1000){
							awaking(i);
							isNow[i]=2;
					    	totalTime[i]=0;
						}
					}else if(isNow[i]==2){
						totalTime[i]+=oneTime;
						// After 20 s without a mesh touch, each frame has a 1-in-50 chance to swap
						// back to the sprite and start dozing.
						if(totalTime[i]>20000){
							if(rnd.nextInt(50)==0){
								get("obj"+i).nowAlpha=255;
						    	if(i<flbkazu1){
						    		objAl1[i*4] = 0f;
						    		objAl1[i*4+1] = 0f;
						    		objAl1[i*4+2] = 0f;
						    		objAl1[i*4+3] = 0f;
						    	}else{
						    		objAl2[(i-flbkazu1)*4] = 0f;
						    		objAl2[(i-flbkazu1)*4+1] = 0f;
						    		objAl2[(i-flbkazu1)*4+2] = 0f;
						    		objAl2[(i-flbkazu1)*4+3] = 0f;
						    	}
								face[i].nowImage=0;
								isNow[i]=3;
						    	totalTime[i]=0;															
							}
						}
					}else if(isNow[i]==3){
						totalTime[i]+=oneTime;
						// After 700 ms of dozing the one-shot fall-asleep animation starts.
						// totalTime is not needed in state 4, which only watches the animation
						// flags.
						if(totalTime[i]>700){
							toSleep(i);
							isNow[i]=4;
						}
					}else if(isNow[i]==4){
						// Waits until both one-shot animations have ended before restarting the
						// sleep loop.
						if(!(face[i].animStartFlag)&&!(noseBub[i].animStartFlag)){
							sleeping(i,false);
							isNow[i]=0;
							totalTime[i]=0;
						}
					}
				}
			}

		}
		
		public void custom3DAction(GL10 gl,long nowTime, long oneTime,float xOffset,float yOffset,float originX){
		}
		
		public void custom2DAction(GL10 gl,long nowTime, long oneTime,float xOffset,float yOffset,float originX){
			// Same spper as in roopAction, because this method can run with a different oneTime.
			spper = ((6 * oneTime) / 100.f);
			if(spper > 3f){
				spper = 3f;
			}
			if(spper < 1f){
				spper = 1f;
			}

			// Scales to UI units first, then shifts by originX, so the shift is in scene units.
			gl.glScalef(getUiPer(), getUiPer(), 0f);
			
			gl.glTranslatef(originX, 0, 0);
			
			
			gl.glEnable(GL10.GL_BLEND);
			// ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			yure = 20*spper;
			if(!nowTrial){
				for(int i=0;i<flbkazu;i++){
					
					// Spring pull towards the touch target, stronger on slower frames (20 to 60).
					pt[i].setKasokudo((fl[i].fTouchX-pt[i].x)*yure, (fl[i].fTouchY-pt[i].y)*yure);
	                // Keeps the point within 1.5 times each side's distance of its rest position.
	                if(pt[i].x < fl[i].xBP2-(fl[i].distL*1.5f)){
	                	pt[i].x = fl[i].xBP2-(fl[i].distL*1.5f);
	                }
	                if(pt[i].x > fl[i].xBP2+(fl[i].distR*1.5f)){
	                	pt[i].x = fl[i].xBP2+(fl[i].distR*1.5f);
	                }
	                if(pt[i].y < fl[i].yBP2-(fl[i].distT*1.5f)){
	                	pt[i].y = fl[i].yBP2-(fl[i].distT*1.5f);
	                }
	                if(pt[i].y > fl[i].yBP2+(fl[i].distB*1.5f)){
	                	pt[i].y = fl[i].yBP2+(fl[i].distB*1.5f);
	                }
					fl[i].loc[4].set(pt[i].x,pt[i].y);

	                // loc[4] sits at offsets 4, 12, 18 and 26 of the cushion's 32 floats: the
	                // third vertex of quads 0 and 1, and the second vertex of quads 2 and 3.
	                if(i<flbkazu1){
	                	//1頂点目
			            objVert1[(i*32)+4]=fl[i].loc[4].x;objVert1[(i*32)+5]=fl[i].loc[4].y;
			            //2頂点目
			            objVert1[(i*32)+12]=fl[i].loc[4].x;objVert1[(i*32)+13]=fl[i].loc[4].y;
			            //3頂点目
			            objVert1[(i*32)+18]=fl[i].loc[4].x;objVert1[(i*32)+19]=fl[i].loc[4].y;
			            //4頂点目
			            objVert1[(i*32)+26]=fl[i].loc[4].x;objVert1[(i*32)+27]=fl[i].loc[4].y;
	                }else{
			            objVert2[((i-flbkazu1)*32)+4]=fl[i].loc[4].x;objVert2[((i-flbkazu1)*32)+5]=fl[i].loc[4].y;
			            //2頂点目
			            objVert2[((i-flbkazu1)*32)+12]=fl[i].loc[4].x;objVert2[((i-flbkazu1)*32)+13]=fl[i].loc[4].y;
			            //3頂点目
			            objVert2[((i-flbkazu1)*32)+18]=fl[i].loc[4].x;objVert2[((i-flbkazu1)*32)+19]=fl[i].loc[4].y;
			            //4頂点目
			            objVert2[((i-flbkazu1)*32)+26]=fl[i].loc[4].x;objVert2[((i-flbkazu1)*32)+27]=fl[i].loc[4].y;

	                }

					// Advances the point after its position has been copied, so the mesh shows the
					// point one step behind.
					pt[i].loop();
				}

			}


			//draw2Dを使う
	    	DrawSystem.draw2D(gl,objVert1, objCord1, objAl1, mTexture, objkazu1);
	    	// Two batches are drawn every frame: 16 quads on tex1 and 8 on tex2. Hidden meshes are
	    	// drawn with alpha 0.
	    	DrawSystem.draw2D(gl,objVert2, objCord2, objAl2, mTexture2, objkazu2);

	    	gl.glDisable(GL10.GL_BLEND);
		    
		}
	    	
		
		//テクスチャをメモリに読み込む
		private void loadTextures(GL10 gl) {
		    // Loads the two atlases that the mesh batches use.
		    Resources res = myContext.getResources();   
			mTexture = GraphicUtil.loadTexture(gl, res, R.drawable.tex1);
			mTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.tex2); 
		}

		
		public void touchAction(int event,int x,int y){
			
			if(!nowTrial){
				for(int i=0;i<flbkazu;i++){
					if(isTouch("obj"+i,x,y)){
						// Only a sleeping cushion (state 0 or 4) wakes. wakeUp sets state 1, so
						// the state-2 branch below cannot run for it in the same pass.
						if((isNow[i]==0)||(isNow[i]==4)){
							wakeUp(i);
						}						
					}		
					if(isNow[i]==2){
						// An awake mesh reacts within a hit area enlarged 1.5 times, and each
						// touch restarts its 20 s idle timer.
						if(isTouch("obj"+i,x,y,1.5f)){
							fl[i].flabbyTouch(x,y);
							totalTime[i]=0;
						}	
						// For event codes 2 and above the target goes back to rest, so the spring
						// pulls the mesh flat.
						if(event>=2){
			                fl[i].fTouchX=fl[i].xBP2;
			                fl[i].fTouchY=fl[i].yBP2;
						}
					}
				}
			}		
		}
		//設定ファイルの保存場所
		public String prefName(){
			// Shares the package-name constant as the preferences file name.
			return SHARED_PREFS_NAME;
		}
	}
	
}
