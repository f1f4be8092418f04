/*
 * Applies the news badge migration to a navigation menu list.
 */
package com.galvivo.promotion

internal class NavigationMenuMigration(val menuList: ArrayList<PromotionNetwork.Menu>) {
    fun migrate() {
        NewsBadgeConverter(menuList).migration()
    }
}
