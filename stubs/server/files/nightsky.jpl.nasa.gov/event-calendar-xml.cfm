<?xml version="1.0" encoding="UTF-8"?>
<events>
  <event id="${Year}${Month}15" startdate="${Year}-${Month}-15" enddate="${Year}-${Month}-15" starttime="8:00 PM" endtime="11:00 PM">
    <title>Public Star Party</title>
    <displaytitle>Public Star Party</displaytitle>
    <description>&lt;p&gt;Club members set up telescopes to show the Moon, the planets and bright star clusters.&lt;/p&gt;</description>
    <eventstate>PA</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}15</eventurl>
    <clubname>Valley Amateur Astronomers</clubname>
    <clubshortname>VAA</clubshortname>
    <clubphone>555-0100</clubphone>
    <eventlocation latitude="40.0150" longitude="-75.1800">
      <locationname>Riverside Park</locationname>
      <locationaddress>100 Park Road</locationaddress>
      <locationcity>Springfield</locationcity>
      <locationstate>PA</locationstate>
      <locationzip>19000</locationzip>
      <locationphone>555-0101</locationphone>
      <locationurl>http://nightsky.jpl.nasa.gov/club-view.cfm?Club_ID=100</locationurl>
    </eventlocation>
  </event>
  <event id="${Year}${Month}28" startdate="${Year}-${Month}-28" enddate="${Year}-${Month}-28" starttime="7:30 PM" endtime="9:00 PM">
    <title>Beginners' Night: Finding the Constellations</title>
    <displaytitle>Beginners' Night</displaytitle>
    <description>&lt;p&gt;A talk on finding the constellations, followed by observing if the sky is clear.&lt;/p&gt;</description>
    <eventstate>PA</eventstate>
    <eventurl>http://nightsky.jpl.nasa.gov/event-view.cfm?Event_ID=${Year}${Month}28</eventurl>
    <clubname>Valley Amateur Astronomers</clubname>
    <clubshortname>VAA</clubshortname>
    <clubphone>555-0100</clubphone>
    <eventlocation latitude="40.0420" longitude="-75.2100">
      <locationname>Hilltop Observing Field</locationname>
      <locationcity>Springfield</locationcity>
      <locationstate>PA</locationstate>
      <locationzip>19000</locationzip>
    </eventlocation>
  </event>
</events>
