/*
 * A game object whose attributes live in DataLoader's shared short table, addressed as the actor's
 * segment start plus an attribute index. load claims the object only while state is negative,
 * copies type, position, action and animation index out of that segment, and records the slot.
 * init then creates the PositionedSprite once, starts the action and sets flags. Flag masks carry
 * tag bits in the top two bits that setFlag and hasFlag strip off, so only the low 30 bits are
 * stored and tested. Each frame, update reports whether the actor is active and draw moves,
 * advances and paints the animation.
 */
import javax.microedition.lcdui.Graphics;

public class ActorSprite
{
	  /**
	   * A negative value means free: load refuses any object whose state is zero or more and
	   * stores the slot here on success.
	   */
	  public int state;//不能在Init里修改的状态
	  public int flags;//属性flag
	  public int aiId;//编辑器中代码的id
	  public int actorId;//编辑器中对象的id
	  /**
	   * getAttribute reads from this actor's segment instead whenever actorId is negative; -1
	   * makes such reads return 0.
	   */
	  public int fallbackActorId = -1;
 	  public int posX;
 	  public int posY;
 	  public int dirX;
 	  public int dirY;
 	  public int actionId;//第几帧
 	  public int animIndex;
 	  public int frameSet;
 	  public int animResourceId;
	  public PositionedSprite animation;
	  public int[] slots;
	  public static short shortBuffer[] = new short[4];
	  /**
	   * Sets the length of slots when an object is constructed.
	   */
	  public static byte defaultSize = 2;
	  
	  public ActorSprite()
	  {
	    this.slots = new int[defaultSize];
	  }
	  

	  public void init()
	  {
	    this.dirX = 0;
	    this.dirY = 0;
	    this.frameSet = DataLoader.entryKinds[this.aiId];
	    // Setting bit 22 before playAction makes the first playAction below also pick up the frame
	    // offsets.
	    setFlag(0x40400000);
	    this.fallbackActorId = -1;
	    
	    // The sprite is built only once and reused by later init calls; an animResourceId of -1
	    // leaves it null, which draw then skips.
	    if ((this.animation == null) && (this.animResourceId != -1)) {
	      //加载动画
	      this.animation = new PositionedSprite(DataLoader.spriteBanks[this.animResourceId], this.posX, this.posY);
	    }
	    //播放当前动作
	    playAction(this.actionId);
	    this.slots[0] = -1;
	    setFlag(0x40080000);
	    update();
	  }
	  
	  public final boolean load(int slot, int objectIndex, boolean force)
	  {
	    if (this.state >= 0) {
	      return false;
	    }
	    this.actorId = objectIndex;
	    if (this.actorId >= 0)
	    {
	      this.flags = getAttribute(2);
	      // Masked, 0x80000002 tests bit 2; unless forced, such an actor is refused and state
	      // stays negative.
	      if ((!force) && (hasFlag(0x80000002))) {
	        return false;
	      }
	      this.aiId = getAttribute(0);
	      this.posX = getAttribute(8);
	      this.posY = getAttribute(9);
	      this.animResourceId = DataLoader.entryFirst[this.aiId];
	      

	      if ((DebugLog.debugEnabled) && (hasFlag(0x80000008)) && (this.animResourceId > 0))
	      {
	        if (DataLoader.spriteBanks[this.animResourceId] == null)
	        {
	          System.out.println("I'm are a foolish pig~~~ToT");
	          System.out.println("m_classID>>=" + this.aiId + "   Animationsi's flag is not seleceted");
	        }
	      }
	      this.actionId = getAttribute(7);
	      this.animIndex = getAttribute(3);
	    }
	    else
	    {
	      // Stored directly rather than through setFlag, so the top bit stays in flags; later
	      // attribute reads go to fallbackActorId.
	      this.flags = 0x8000000C;
	    }
	    this.state = slot;
	    return true;
	  }
	  
	  public final void setAttribute(short index, int value)
	  {
	    if (this.actorId < 0) {
	      return;
	    }
	    if (this.actorId >= 0) {
	      // index & 0xFF keeps the offset within 0..255 of the segment, and the value is truncated
	      // to a short.
	      DataLoader.segmentData[((index & 0xFF) + DataLoader.segmentStarts[this.actorId])] = ((short)value);
	    }
	  }
	  //修改指定actor的属性
	  public static final void setAttributeOf(int actor, short index, int value)
	  {
	    if (actor < 0) {
	      return;
	    }
	    DataLoader.segmentData[((index & 0xFF) + DataLoader.segmentStarts[actor])] = ((short)value);
	  }
	  //判断flag属性
	  public final boolean hasFlag(int mask)
	  {
	    // The top two bits are dropped, so hasFlag(0x80000001) tests only bit 0; all remaining
	    // bits must be set.
	    mask &= 0x3FFFFFFF;
	    if ((this.flags & mask) == mask) {
	      return true;
	    }
	    return false;
	  }
	  
	  public final int getFacing()
	  {
	    // Bit 0 marks a mirrored actor: -1 faces left, 1 faces right.
	    if (hasFlag(0x80000001)) {
	      return -1;
	    }
	    return 1;
	  }
	  //设置标志
	  public final void setFlag(int mask)
	  {
	    this.flags |= mask & 0x3FFFFFFF;
	  }
	  //获取属性
	  public final short getAttribute(int index)
	  {
	    if (this.actorId < 0) {
	      return getAttributeOf(index, this.fallbackActorId);
	    }
	    return DataLoader.segmentData[((index & 0xFF) + DataLoader.segmentStarts[this.actorId])];
	  }
	  
	  public final short getAttributeOf(int index, int actor)
	  {
	    if (actor < 0) {
	      return 0;
	    }
	    return DataLoader.segmentData[((index & 0xFF) + DataLoader.segmentStarts[actor])];
	  }
	  
	  public void updateOffsets()
	  {
	    // Only entries 0 and 2 of the frame data are used; both are negated when the actor is
	    // mirrored.
	    byte[] offsets = this.animation.getFrameData();
	    this.dirX = offsets[0];
	    this.dirY = offsets[2];
	    if (hasFlag(0x80000001))
	    {
	      this.dirX = (-this.dirX);
	      this.dirY = (-this.dirY);
	    }
	  }
	  
	  public boolean setAnimIndex(int index)
	  {
	    if (index == -1) {
	      return false;
	    }
	    // Attribute 3 is written back first so the shared table and the field agree.
	    setAttribute((short)3, index);
	    this.animIndex = index;
	    this.animation.clearFlag(15);
	    return true;
	  }
	  //启动实例动作
	  public void playAction(int action)
	  {
	    this.actionId = action;
	    // 如果动画或动画数据是 null
	    if ((this.animation == null) || (this.animation.bank == null))
	    {
	       System.out.println("actorID>>>" + this.actorId + " , aiID>>>" + DataLoader.entrySecond[this.aiId] + ">>>>的动画数据为null");
	    }
	    else
	    {
	      // With bit 24 set, actionId is recorded but the sprite is neither repositioned nor
	      // restarted.
	      if (hasFlag(0x41000000)) {
	        return;
	      }
	      this.animation.direction = getFacing();
	      this.animation.setPosition(this.posX, this.posY);
	      try
	      {
	        this.animation.startAction(action);
	      }
	      catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	      if (hasFlag(0x40400000)) {
	        updateOffsets();
	      }
	      setFlag(0x40400000);
	    }
	  }
	  
	  public boolean update()
	  {
	    // Bit 5, bit 24 or bit 25 makes update report the actor as inactive.
	    if (hasFlag(0x80000020)) {
	      return false;
	    }
	    if ((hasFlag(0x41000000)) || (hasFlag(0x42000000))) {
	      return false;
	    }
	    //aiId为13且处于状态4时，动作与getFlagCode()不一致则切换过去
	    if ((this.aiId == 13) && (this.animation.actionId != TrialTimer.getFlagCode()) && (PetGameCanvas.screenState == 4)) {
	      this.animation.startAction(TrialTimer.getFlagCode());
	    }
	    return true;
	  }

	  //开始绘图
	  public void draw(Graphics g)
	  {
	    if (this.animation == null) {
	      return;
	    }
	    this.animation.setPosition(posX, posY);
	    // The sprite groups are activated before advancing and painting so the frame draws from
	    // DataLoader's groups.
	    ResourceLoader.setActiveGroups(DataLoader.spriteGroups);
	    this.animation.advance();
	    this.animation.paintOffset(g, null);
	  }
	}
