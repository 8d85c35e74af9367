/*
 * A node in a category tree: each node holds its id, icon id, name, major flag and an optional
 * list of children, and every lookup recurses depth-first through the children. addChild places a
 * node under the first node whose id matches the given parent id, while the other lookups search
 * the tree by name or id. Where ids or names repeat, the first match in depth-first order wins.
 */
package nz.co.selvifen;

import java.util.ArrayList;

public class Category {
	public static final int CATEGORY_MAJOR = 1;
	public static final int CATEGORY_NOT_MAJOR = 0;
	public static final int CATEGORY_NOT_DEFINED = -1;

	public final int _id;
	public final int icon_id;
	public final String name;
	public final int major;
	public ArrayList<Category> children = null;
	public boolean selected = false; 

	public Category(int _id, int icon_id, String name, int major) {
		this._id = _id;
		this.icon_id = icon_id;
		this.name = name;
		this.major = major;
	}

	public void print(String whitespace) {
		if (children != null) {
			for (Category c : children) {
				c.print(whitespace + "\t");
			}
		}
	}
	
	/**
	 * Returns false when no node in this subtree has parent_id, in which case the child is not
	 * added anywhere. The children list is created on the first add.
	 */
	public boolean addChild(int parent_id, Category c) {
		boolean status = false;
		if (parent_id == _id) { // My direct child?
			if (children == null) {
				children = new ArrayList<Category>();
			}
			status = children.add(c);
		} else { // Try the next level.
			if (children != null) {
				for (Category p : children) {
					status = p.addChild(parent_id, c);
					if (status) {
						break;
					}
				}
			}
		}
		return status;
	}
	
	/**
	 * Finds the first node with this name and returns every leaf below it, followed by the node
	 * itself. For C with leaf children D and E the result is [D, E, C], and for a matching leaf it
	 * is [leaf, leaf]. Returns an empty list when nothing matches.
	 */
	public ArrayList<Category> getListLastChildrenFrom(ArrayList<Category> cats, String categorySelectedName) {
		ArrayList<Category> list = new ArrayList<Category>();
		if (name.equals(categorySelectedName)) {
			list = getLastChildren(cats, categorySelectedName);
			list.add(this);
		} else {
			if (children != null) {
				for (Category p : children) {
					list = p.getListLastChildrenFrom(cats,categorySelectedName);
					// A non-empty list marks a hit, so the search stops at the first child subtree
					// that contains the target.
					if (list != null && list.size() != 0) {
						break;
					}
				}
			}
		}
		return list;
	}
	
	public ArrayList<Category> getListLastChildrenFrom(ArrayList<Category> cats, long categorySelectedID) {
		ArrayList<Category> list = new ArrayList<Category>();
		if (_id == categorySelectedID) {
			list = getLastChildren(cats,categorySelectedID);
			list.add(this);
		} else {
			if (children != null) {
				for (Category p : children) {
					list = p.getListLastChildrenFrom(cats,categorySelectedID);
					if (list != null && list.size() != 0) {
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * A node without children counts as a leaf; the cats and name arguments are only passed down.
	 */
	private ArrayList<Category> getLastChildren(ArrayList<Category> cats, String categorySelectedName) {
		ArrayList<Category> list = new ArrayList<Category>();
		if (children == null)
			list.add(this);
		else {
			for (Category p : children) {
				ArrayList<Category> l = p.getLastChildren(cats,categorySelectedName);
				for (Category lc : l)
					list.add(lc);
			}
		}
		return list;
	}
	
	private ArrayList<Category> getLastChildren(ArrayList<Category> cats, long _id) {
		ArrayList<Category> list = new ArrayList<Category>();
		if (children == null)
			list.add(this);
		else {
			for (Category p : children) {
				ArrayList<Category> l = p.getLastChildren(cats,_id);
				for (Category lc : l)
					list.add(lc);
			}
		}
		return list;
	}

	public Category get(int _id) {
		if (this._id == _id)
			return this;
		if (children == null)
			return null;
		else {
			for (Category p : children) {
				Category match = p.get(_id);
				if (match != null)
					return match;
			}
		}
		return null;
	}

	/**
	 * Searches only the descendants, not this node itself. Returns the matched node's child list,
	 * which is null both for a leaf and when the id is not found.
	 */
	public ArrayList<Category> getChildrenOf(int _id) {
		if (children == null)
			return null;
		else {
			for (Category p : children) {
				Category match = p.get(_id);
				if (match != null)
					return match.children;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same descendant-only search as getChildrenOf and reports only whether the match has
	 * a child list.
	 */
	public boolean hasChildren(int _id) {
		if (children == null)
			return false;
		else {
			for (Category p : children) {
				Category match = p.get(_id);
				if (match != null)
					return match.children != null;
			}
		}
		return false;
	}

}
