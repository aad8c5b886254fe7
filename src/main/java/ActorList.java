import javax.microedition.lcdui.Graphics;

/**
 * Singly linked list threaded through each Sprite's next field, so a sprite fits in one list at
 * a time.
 */
public final class ActorList
{
  public Sprite head;
  private Sprite cursor;

  /**
   * Prepends, so drawAll and findHit visit the newest sprite first.
   */
  public final void add(Sprite obj)
  {
    obj.next = head;
    head = obj;
  }

  public final void drawAll(Graphics g)
  {
    for (Sprite it = head; it != null; it = it.next)
    {
      it.paint(g);
    }
  }

  public final Sprite findHit(Rect r)
  {
    for (Sprite it = head; it != null; it = it.next)
    {
      if (it.intersects(r))
      {
        return it;
      }
    }

    return null;
  }

  /**
   * Returns null once exhausted; call resetCursor before the first poll.
   */
  public final Sprite poll()
  {
    Sprite next = cursor;
    if (cursor != null)
    {
      cursor = cursor.next;
    }
    return next;
  }

  public final boolean isEmpty()
  {
    return head == null;
  }

  public final void remove(Sprite obj)
  {
    Sprite prev = null;
    for (Sprite it = head; it != null; it = it.next)
    {
      if (it == obj)
      {
        if (prev == null)
        {
          head = it.next;
        } else
        {
          prev.next = it.next;
        }

        // The unlinked sprite goes to the front of obj.pool; return at once, as obj.next now
        // points into that list.
        if (obj.pool != null)
        {
          obj.next = obj.pool.head;
          obj.pool.head = obj;
        }
        return;
      }
      prev = it;
    }
  }

  public final void resetCursor()
  {
    cursor = head;
  }

  public final void removeDead()
  {
    Sprite prev = null;
    for (Sprite it = head; it != null; it = it.next)
    {
      // Sprites whose update returns false are unlinked; prev stays put so the next node links to
      // the last survivor.
      if (!it.update())
      {
        if (prev == null)
        {
          head = it.next;
        } else
        {
          prev.next = it.next;
        }
      } else
      {
        prev = it;
      }
    }
  }
}
