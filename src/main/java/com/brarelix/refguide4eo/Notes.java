/*
 * Plain note record with public fields, plus three orderings. Two are by name, NotesNameComparator
 * ignoring case and CompareNoteTitle case-sensitive, and the natural order is reversed. Every
 * comparison needs a non-null name.
 */
package com.brarelix.refguide4eo;

import java.io.Serializable;
import java.util.Comparator;

public class Notes implements Serializable, Comparable<Notes> {

	private static final long serialVersionUID = 0L;

	public String id;
	public String name;
	public String note;
	public String link;
    public int catnum;

    /**
     * Upper-cases both titles before comparing, so "rose" and "Rose" count as equal.
     */
    public static Comparator<Notes> NotesNameComparator = new Comparator<Notes>() {
        
		@Override
		public int compare(Notes note1, Notes note2) {
			String name1 = note1.getTitle().toUpperCase();
			String name2 = note2.getTitle().toUpperCase();

			//ascending order
			return name1.compareTo(name2);
		}
	};
    
	public Notes() {
		
	}
	
	public Notes(String id, String name, String note, String link, int catnum) {
		super();
		this.id = id;
		this.name = name;
		this.note = note;
		this.link = link;
        this.catnum = catnum;
	}

	/**
	 * Leaves id, name and link null and catnum 0, so these notes cannot be compared.
	 */
	public Notes(String noteText) {
		super();
		note = noteText;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// No separator between name and note: id "3", name "Rose" and note "calming" give "3.
		// Rosecalming".
		return id + ". " + name + note;
	}
	
	public String getTitle() {
		return name;
	}

	@Override
	public int compareTo(Notes compareNote) {
		String compareTitle = compareNote.getTitle();
		return compareTitle.compareTo(name);
	}

	public static class CompareNoteTitle implements Comparator<Notes> {
		@Override
		public int compare(Notes o1, Notes o2) {
			return o1.name.compareTo(o2.name);
		}
	}
}
