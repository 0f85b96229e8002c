// Stand-in for the host IDE (its own classes), only what this plug-in calls.
// Blank placeholder icons.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

object StudioIcons {
  object StudioBot {
    val ASK = blank()
  }

  object Shell {
    object Menu {
      val NETWORK_INSPECTOR = blank()
    }
  }

  object Compose {
    object Toolbar {
      val RUN_ON_DEVICE = blank()
    }
  }
}
