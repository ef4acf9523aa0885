/*
 * Tests a tree node's label against a search query to filter nodes. The comparison itself is left
 * to DisplayNameFormatter.isMatch, which receives the query first and the label second.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.uilite.TreeNode;

public class ValueMatcher {
   // A blank query matches every node
   public boolean matches(TreeNode node, String query) {
      boolean matched;
      if(query != null && query.trim().length() != 0) {
         String label = node.getLabel();
         // A node with a null or empty label never matches a non-blank query.
         if(label != null && label.length() != 0) {
            if(DisplayNameFormatter.isMatch(query, label)) {
               matched = true;
            } else {
               matched = false;
            }
         } else {
            matched = false;
         }
      } else {
         matched = true;
      }

      return matched;
   }
}
